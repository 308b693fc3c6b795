// Stand-in for the AdMob interstitial (obfuscated com.google.android.gms.ads.h): a request loads an ad at once;
// showing it reports closed (listener c()) on the main looper, when the viewer has watched and closed it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    private static boolean fill = true;
    private String unitId;
    private a_2 listener;
    private boolean loaded;

    public h(Context context) {
    }

    /** ad unit id */
    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** load */
    public void a(c_2 request) {
        if (unitId == null) throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
        loaded = fill;
    }

    /** isLoaded */
    public boolean a() {
        return loaded;
    }

    /** show */
    public void b() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.c();
        });
    }

    /** A test's own call: whether later loads get an ad (default true). */
    public static void setFill(boolean hasFill) {
        fill = hasFill;
    }
}
