package isword.gg.lostGuardianGlb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.buffstudio.mysticguardian.R;

import host.GameApiServer;
import host.NtpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Coupon and time, against the game API and NTP stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
    private static final String FAILED = "You weren't able to claim your rewards.";
    private ActivityController<MyActivity> controller;
    private MyActivity activity;

    @After
    public void tearDown() {
        if (controller != null) Host.close(controller);
        GameApiServer.stop(); // forgets used codes; the next Host.prepare starts it afresh
    }

    /** Starts the game API stand-in with this secret, then the activity; English messages. */
    private void launch(String secret) throws Exception {
        GameApiServer.stop();
        GameApiServer.start(RuntimeEnvironment.getApplication().getString(R.string.nanoo_client_id), secret);
        controller = Host.launch();
        activity = controller.get();
        activity.game.cbSetLanguage(1);
    }

    private void launch() throws Exception {
        launch(RuntimeEnvironment.getApplication().getString(R.string.nanoo_secret_key));
    }

    /** The engine opens the coupon window; the user enters code and presses OK. Returns the message then shown, or null. */
    private String redeem(String code) throws Exception {
        Host.clearPrinted();
        activity.game.cbCallCouponWnd();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(code);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(() -> true); // the click reaches its listener through the main looper
        if (activity.loadingDialog.isShowing()) {
            Host.await(() -> !activity.loadingDialog.isShowing());
        } else {
            Thread.sleep(300);
            Host.await(() -> true);
        }
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown == input ? null : shadowOf(shown).getMessage().toString();
    }

    @Test
    public void couponWindowChecksCodeWithServerAndGrantsReward() throws Exception {
        launch();
        assertEquals("You are rewarded with 30 soulstones.", redeem("SOUL0030"));
        assertTrue(Host.printed().contains("engine: ggChargeCash -2 30"));
    }

    @Test
    public void couponItemsTakeTheirPathsAndCodesAreGoodOncePerDevice() throws Exception {
        launch();
        assertEquals("The item have been supplied successfully.", redeem("GIFT1350"));
        assertTrue(Host.printed().contains("engine: ggChargeCash 0 0"));
        assertEquals(FAILED, redeem("GIFT1350"));
        assertFalse(Host.printed().contains("ggChargeCash"));
        assertEquals("You are rewarded with 100 soulstones.", redeem("GSTAR100"));
        assertTrue(Host.printed().contains("engine: ggChargeCash -1 100"));
        assertEquals(FAILED, redeem("NOCODE99"));

        // The server forgets the code, but the engine grants the once-only reward once.
        assertEquals("You are rewarded with 30 soulstones.", redeem("SOUL0030"));
        GameApiServer.stop();
        GameApiServer.start(activity.getString(R.string.nanoo_client_id), activity.getString(R.string.nanoo_secret_key));
        assertEquals("This code has already been used.", redeem("SOUL0030"));
    }

    @Test
    public void replyHashMustMatchAndShortCodesAreNotSent() throws Exception {
        // RFC 4231 case 2: HMAC-SHA256 in lowercase hex, key and message in their places.
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                MyActivity.hmacSha256Hex("what do ya want for nothing?", "Jefe"));
        launch("another-secret");
        assertEquals(FAILED, redeem("GSTAR100"));
        assertFalse(Host.printed().contains("ggChargeCash"));

        GameApiServer.stop();
        GameApiServer.start(activity.getString(R.string.nanoo_client_id), activity.getString(R.string.nanoo_secret_key));
        assertNull(redeem("GSTAR77")); // known to the server, one character short
        assertFalse(Host.printed().contains("ggChargeCash"));
    }

    @Test
    public void resumeSyncsTimeWithNtpServer() throws Exception {
        launch();
        Host.await(() -> activity.game.cbIsTimeSync());
        long before = System.currentTimeMillis();
        long time = activity.game.cbGetTime();
        long after = System.currentTimeMillis();
        assertTrue(Math.abs(activity.timeOffset) < 1000);
        assertTrue(time >= before + activity.timeOffset && time <= after + activity.timeOffset);
    }

    @Test
    public void syncRunsOnlyUntilSyncedAndFailureFallsBackToDeviceClock() throws Exception {
        launch();
        Host.await(() -> activity.game.cbIsTimeSync());
        NtpServer.stop();
        activity.nextTimeSyncMillis = 0; // the 5 s pause is over
        activity.game.cbConnectTime();
        assertEquals(0, activity.nextTimeSyncMillis);

        activity.timeOffset = 3600000;
        controller.pause().resume(); // forced sync, no answer within the client's 10 s timeout
        for (int i = 0; i < 300 && activity.game.cbIsTimeSync(); i++) Thread.sleep(50);
        assertFalse(activity.game.cbIsTimeSync());
        assertTrue(Math.abs(activity.game.cbGetTime() - System.currentTimeMillis()) < 1000);
    }
}
