// Stand-in for Tnk's session API (com.tnkfactory.ad.TnkSession): points start at 0 and only a test's own
// credit(int) adds any; an interstitial loads at once and showing it reports shown, then closed (type 0); the
// offer list is a dialog listing no offers (no ad server is reachable).
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public final class TnkSession {
    private static int points;
    private static TnkAdListener prepared;

    private TnkSession() {
    }

    public static void setUserName(Context context, String userName) {
    }

    /** Takes all points the user has, returns their number. */
    public static synchronized int withdrawPoints(Context context, String description) {
        int withdrawn = points;
        points = 0;
        return withdrawn;
    }

    public static void prepareInterstitialAd(Activity activity, String placement, TnkAdListener listener) {
        prepared = listener;
        listener.onLoad();
    }

    public static void showInterstitialAd(Activity activity) {
        TnkAdListener l = prepared;
        if (l == null) return;
        prepared = null;
        l.onShow();
        l.onClose(0);
    }

    public static void showAdList(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Tnk").setMessage("No offers available.")
                .setPositiveButton("OK", null).show();
    }

    /** A test's own call: the user earned these points. */
    public static synchronized void credit(int amount) {
        points += amount;
    }
}
