// Stand-in for the AppLovin SDK entry point (obfuscated com.applovin.c.n).
package com.applovin.c;

import android.content.Context;

public final class n {
    private static n sdk;

    private n() {
    }

    /** initialise the SDK */
    public static synchronized n b(Context context) {
        if (sdk == null) sdk = new n();
        return sdk;
    }
}
