// Stand-in for the Tapjoy SDK entry point (com.tapjoy.Tapjoy): connects at once; the currency balance starts at 0
// and only a test's own credit(int) raises it. Nothing is sent anywhere.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public final class Tapjoy {
    static final String CURRENCY = "soulstone";
    static boolean connected;
    private static int balance;

    private Tapjoy() {
    }

    public static boolean connect(Context context, String sdkKey, Map<String, ?> flags, TJConnectListener listener) {
        connected = true;
        listener.onConnectSuccess();
        return true;
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        if (connected) listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
        else listener.onGetCurrencyBalanceResponseFailure("not connected");
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        if (!connected || amount <= 0 || amount > balance) {
            listener.onSpendCurrencyResponseFailure("cannot spend " + amount + " of " + balance);
            return;
        }
        balance -= amount;
        listener.onSpendCurrencyResponse(CURRENCY, balance);
    }

    /** A test's own call: the user earned this much currency. */
    public static void credit(int amount) {
        balance += amount;
    }

    /** The balance left (for a test). */
    public static int balance() {
        return balance;
    }
}
