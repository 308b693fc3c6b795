// Stand-in for the AppLovin SDK entry point.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private static AppLovinSdk sdk;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk initializeSdk(Context context) {
        if (sdk == null) sdk = new AppLovinSdk();
        return sdk;
    }
}
