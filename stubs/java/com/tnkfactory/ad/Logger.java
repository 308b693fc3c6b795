// Stand-in for Tnk's logger (com.tnkfactory.ad.Logger): writes to logcat.
package com.tnkfactory.ad;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void e(String message) {
        Log.e("tnkad", message);
    }
}
