// Stand-in for Tnk's intent and package helper (obfuscated com.tnkfactory.ad.ii).
package com.tnkfactory.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

final class ii {
    private ii() {
    }

    /** adds FLAG_ACTIVITY_NEW_TASK when asked (needed when started from a non-activity context) */
    static Intent a(Intent intent, boolean newTask) {
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** whether the package is installed */
    static boolean b(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
