// Stand-in for Tnk's join records (obfuscated com.tnkfactory.ad.hv): per app id, the click time ("clk_<id>") and,
// for an install action, the referrer ("ref_<id>") and package ("pkg_<id>") in the app's preferences "tnk_ad".
package com.tnkfactory.ad;

import android.content.Context;
import android.content.SharedPreferences;

final class hv {
    private hv() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tnk_ad", Context.MODE_PRIVATE);
    }

    static void a(Context context, long appId, boolean install, String referrer, String packageName) {
        SharedPreferences.Editor editor = prefs(context).edit().putLong("clk_" + appId, System.currentTimeMillis());
        if (install) editor.putString("ref_" + appId, referrer).putString("pkg_" + appId, packageName);
        editor.apply();
    }

    /** click time, 0 when none */
    static long b(Context context, long appId) {
        return prefs(context).getLong("clk_" + appId, 0);
    }

    /** referrer of an install join, null when none */
    static String c(Context context, long appId) {
        return prefs(context).getString("ref_" + appId, null);
    }
}
