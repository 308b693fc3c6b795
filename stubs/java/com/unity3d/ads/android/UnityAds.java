// Stand-in for Unity Ads 1.x (com.unity3d.ads.android.UnityAds): init fetches a video at once; show() plays it
// through the listener: shown, started, completed (skipped only if a test said the viewer skips), hidden.
package com.unity3d.ads.android;

import android.app.Activity;

public final class UnityAds {
    private static IUnityAdsListener listener;
    private static boolean fill = true;
    private static boolean viewerSkips;

    private UnityAds() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setTestMode(boolean test) {
    }

    public static void init(Activity activity, String gameId, IUnityAdsListener l) {
        listener = l;
        if (fill) l.onFetchCompleted(); else l.onFetchFailed();
    }

    public static void changeActivity(Activity activity) {
    }

    public static boolean canShow() {
        return listener != null && fill;
    }

    public static boolean show() {
        if (!canShow()) return false;
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted("defaultRewardItem", viewerSkips);
        listener.onHide();
        return true;
    }

    /** A test's own call: whether a video is available (default true). */
    public static void setFill(boolean hasFill) {
        fill = hasFill;
    }

    /** A test's own call: whether the viewer skips the next videos (default false). */
    public static void setViewerSkips(boolean skips) {
        viewerSkips = skips;
    }
}
