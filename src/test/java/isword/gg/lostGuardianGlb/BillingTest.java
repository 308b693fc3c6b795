/*
 * Runs the shop against Host.store, which answers the buy screen through answerBuy and lists owned
 * items through getPurchases, and against GameApiServer, whose markValid decides which SKUs pass
 * server validation. Tests that need a purchase granted call activity.billing.purchaseListener or
 * queryListener directly with an OK result. launchWithPrices waits for the first
 * ggSendCashItemPrice line, so the start-up price query has reported before a test begins.
 * Outcomes are read from Host.printed() lines and the latest alert dialog, and owned() shows what
 * the store still holds after consumes.
 */
package isword.gg.lostGuardianGlb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import host.GameApiServer;
import isword.gg.lostGuardianGlb.billing.BillingResult;
import isword.gg.lostGuardianGlb.billing.Inventory;
import isword.gg.lostGuardianGlb.billing.Purchase;
import isword.gg.lostGuardianGlb.billing.SkuDetails;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shop prices and buying; the store stand-in answers unpaid and its purchases fail the signature check. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Code 0, so isSuccess is true; handed to listeners in place of a result from the helper's own
     * checks.
     */
    private static final BillingResult OK = new BillingResult(0, "ok");
    private ActivityController<MyActivity> controller;
    private MyActivity activity;

    @After
    public void tearDown() {
        if (controller != null) Host.close(controller);
    }

    private void launchWithPrices() throws Exception {
        Host.clearPrinted();
        controller = Host.launch();
        activity = controller.get();
        Host.await(() -> Host.printed().contains("engine: ggSendCashItemPrice"));
    }

    /** cbBuyCash(i) with the store set paid; returns the store's purchase (its signature fails the check). */
    private Purchase buyPaid(int i) throws Exception {
        // The store is set paid before cbBuyCash, so answerBuy returns a completed purchase.
        Host.store.setPaid(true);
        activity.game.cbBuyCash(i);
        Intent data = new Intent();
        // answerBuy fills data and returns the result code, which is passed through the request
        // code the buy flow uses.
        activity.onActivityResult(10003, Host.store.answerBuy(data), data);
        // Rebuilt from the same extras the helper read, so callers get the store's purchase JSON
        // and signature.
        return new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
    }

    private String owned() {
        // API 3 and "inapp" are the same values BillingHelper passes to the service.
        return Host.store.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").toString();
    }

    @Test
    public void startFillsPricesFromStoreAndShopFrameDrawsThem() throws Exception {
        launchWithPrices();
        assertEquals("$49.99", activity.itemPrices[0]);
        assertEquals("$0.99", activity.itemPrices[9]);
        // Entries 6 to 8 are the derived original prices of the package items.
        assertArrayEquals(new String[] {"$79.96", "$39.96", "$19.96"}, Arrays.copyOfRange(activity.originalPrices, 6, 9));
        assertTrue(Host.printed().contains("engine: ggSendCashItemPrice $2.99"));

        ShadowDisplaySurface.Display display = Host.showSurface(activity);
        Host.awaitFrames(display, 1);
        activity.game.ggBackPressed(); // the engine's shop state outlives a test: start from a closed shop
        Host.tap(activity, 100, 50); // the engine opens its shop: command 1
        Host.awaitFrames(display, 2);
        boolean white = false;
        // Scans a box 40 pixels wide around cashItemX[0] and 14 pixels tall above cashItemY[0]; a
        // single white pixel counts as the price text being drawn.
        for (int x = activity.cashItemX[0] - 20; x < activity.cashItemX[0] + 20; x++)
            for (int y = activity.cashItemY[0] - 14; y < activity.cashItemY[0]; y++)
                white |= display.screen.getPixel(x, y) == Color.WHITE;
        // The shop is closed before asserting, so a failed assertion does not leave it open for
        // later tests.
        activity.game.ggBackPressed();
        assertTrue(white);
    }

    @Test
    public void buyCashEndsUnpaidAndGrantsOnlyValidatedConsumedPurchase() throws Exception {
        launchWithPrices();
        Host.clearPrinted();
        activity.game.cbBuyCash(3);
        // The buy screen was launched with request code 10003.
        assertEquals(10003, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent data = new Intent();
        activity.onActivityResult(10003, Host.store.answerBuy(data), data); // unpaid: cancelled
        Purchase bought = buyPaid(3); // paid, but the signature check keeps it out
        // The signature-rejected purchase grants nothing and shows no dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Host.printed().contains("ggChargeCash"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Behind the signature check: the server validates, the store consumes, then the item is granted.
        GameApiServer.markValid("soulstone.120");
        // The store's purchase is passed with an OK result, so server validation and the store
        // consume run.
        activity.billing.purchaseListener.onPurchaseFinished(OK, bought);
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 3 is charged, and the dialog shows the granted-item message.
        assertTrue(Host.printed().contains("engine: ggChargeCash 3 0"));
        assertEquals("상품이 정상 지급되었습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The consumed item is gone from the store's owned list.
        assertFalse(owned().contains("soulstone.120"));
    }

    @Test
    public void setupFailureLeavesPricesAndBuyingAloneUntilCheckIabSetup() throws Exception {
        Host.clearPrinted();
        Host.prepare();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // A null component and service make the bind fail, so setup reports unavailable.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, null, null); // no store service
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        activity = controller.get();
        Host.await(() -> activity.gameView != null);
        shadowOf(Looper.getMainLooper()).idle();
        activity.game.cbBuyCash(0);
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        // All 11 price entries stay null when setup has failed.
        assertArrayEquals(new String[11], activity.itemPrices);
        assertFalse(Host.printed().contains("ggSendCashItemPrice"));

        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), Host.store);
        // With the store registered, cbCheckIabSetup runs setup again, and prices arrive.
        activity.game.cbCheckIabSetup();
        Host.await(() -> "$49.99".equals(activity.itemPrices[0]));
    }

    @Test
    public void queryTakesTheDetailsItGetsAndOriginalPricesKeepSymbolAndDecimals() throws Exception {
        launchWithPrices();
        Inventory inventory = new Inventory();
        inventory.addSkuDetails(new SkuDetails("{\"productId\":\"soulstone.55\",\"price\":\"€1.99\"}"));
        inventory.addSkuDetails(new SkuDetails("{\"productId\":\"package.2\",\"price\":\"€8.00\"}"));
        Host.clearPrinted();
        // Only the two SKUs in this inventory change their entries (4 and 7); every other price
        // keeps its value from start-up.
        activity.billing.queryListener.onQueryInventoryFinished(OK, inventory);
        assertEquals("€1.99", activity.itemPrices[4]);
        assertEquals("$49.99", activity.itemPrices[0]);
        assertEquals("€32.00", activity.originalPrices[7]);
        assertEquals("$79.96", activity.originalPrices[6]);
        assertTrue(Host.printed().contains("engine: ggSendCashItemPrice $2.99"));

        // Each expected value is the price divided by 1 − 0.75, keeping its symbol, position and
        // grouping; for example, US$4.99 becomes US$19.96, and ₩1,200 becomes ₩4,800.
        String[][] cases = {{"US$4.99", "US$19.96"}, {"₩1,200", "₩4,800"}, {"12,000원", "48,000원"}, {"4.99 US$", "19.96 US$"}};
        for (String[] c : cases) {
            activity.itemPrices[8] = c[0];
            activity.updateFormattedPrice(8, 0.75);
            assertEquals(c[0], c[1], activity.originalPrices[8]);
        }
    }

    @Test
    public void purchaseNeedsServerValidationAndRemoveAdsIsGrantedUnconsumed() throws Exception {
        launchWithPrices();
        // Items 10 and 1 are bought, giving purchases of remove.ads and soulstone.700.
        Purchase ads = buyPaid(10);
        Purchase stones = buyPaid(1);
        Host.clearPrinted();
        activity.billing.purchaseListener.onPurchaseFinished(OK, stones); // the server answers not valid
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Host.printed().contains("ggChargeCash"));

        // Once validated, remove.ads is granted and stays owned because it is not consumed.
        // soulstone.700 also stays owned because it never passed validation.
        GameApiServer.markValid("remove.ads");
        activity.billing.purchaseListener.onPurchaseFinished(OK, ads);
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(Host.printed().contains("engine: ggChargeCash 10 0"));
        assertTrue(owned().contains("remove.ads"));
        assertTrue(owned().contains("soulstone.700"));
    }

    @Test
    public void ownedAtQueryAreValidatedAndConsumeResultsPairByPosition() throws Exception {
        launchWithPrices();
        Inventory inventory = new Inventory();
        inventory.addPurchase(buyPaid(10));
        inventory.addPurchase(buyPaid(5));
        inventory.addPurchase(buyPaid(4)); // never validated
        // A purchase the store does not hold, with an empty signature; consuming it fails.
        inventory.addPurchase(new Purchase("{\"productId\":\"soulstone.1350\",\"purchaseToken\":\"not-owned\"}", ""));
        for (String sku : new String[] {"remove.ads", "soulstone.10", "soulstone.1350"}) GameApiServer.markValid(sku);
        Host.clearPrinted();
        activity.billing.queryListener.onQueryInventoryFinished(OK, inventory);
        // remove.ads is granted without a wait, since no consume is involved. Item 5 is awaited
        // because its consume runs on a worker thread.
        assertTrue(Host.printed().contains("engine: ggChargeCash 10 0"));
        Host.await(() -> Host.printed().contains("engine: ggChargeCash 5 0"));
        // The store refuses to consume soulstone.1350 (first in the list): that one is not granted.
        assertFalse(Host.printed().contains("engine: ggChargeCash 0 0"));
        assertFalse(Host.printed().contains("engine: ggChargeCash 4 0"));
        String owned = owned();
        // The closing quote in "soulstone.10\"" keeps the match from hitting a longer SKU; the
        // unvalidated soulstone.55 stays owned.
        assertTrue(owned.contains("remove.ads") && owned.contains("soulstone.55") && !owned.contains("soulstone.10\""));
    }
}
