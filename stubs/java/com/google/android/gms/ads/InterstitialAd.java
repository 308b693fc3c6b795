// Stand-in for the AdMob interstitial: a request loads an ad at once;
// showing it reports closed (onAdClosed) on the main looper, when the viewer has watched and closed it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static boolean fill = true;
    private String unitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (unitId == null) throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
        loaded = fill;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdClosed();
        });
    }

    /** A test's own call: whether later loads get an ad (default true). */
    public static void setFill(boolean hasFill) {
        fill = hasFill;
    }
}
