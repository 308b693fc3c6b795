// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics): records and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
