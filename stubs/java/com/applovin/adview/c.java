// Stand-in for the AppLovin rewarded video (obfuscated com.applovin.adview.c): a preload gets an ad at once;
// showing it plays it through: displayed, started, reward verified, ended fully watched, hidden.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.c.a_2;
import com.applovin.c.d;
import com.applovin.c.e;
import com.applovin.c.j;

import java.util.HashMap;

public class c {
    private static boolean fill = true;
    private a_2 ad;

    private c() {
    }

    public static c a(Context context) {
        return new c();
    }

    /** preload */
    public void a(d listener) {
        ad = fill ? new a_2() : null;
        if (ad != null && listener != null) listener.a(ad);
    }

    /** ready */
    public boolean a() {
        return ad != null;
    }

    /** show */
    public void a(Activity activity, e reward, j video, com.applovin.c.c display) {
        a_2 shown = ad;
        if (shown == null) return;
        ad = null;
        display.b(shown);
        video.b_(shown);
        reward.a(shown, new HashMap<String, String>());
        video.a(shown, 100.0, true);
        display.a_(shown);
    }

    /** A test's own call: whether later preloads get an ad (default true). */
    public static void setFill(boolean hasFill) {
        fill = hasFill;
    }
}
