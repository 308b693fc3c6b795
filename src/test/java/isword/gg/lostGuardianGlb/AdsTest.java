/*
 * Drives the game activity through MyJNI's cb calls and checks what reaches the engine by reading
 * Host.printed() lines such as "engine: ggChargeCash -1 7". setUp turns every ad provider's fill
 * on and viewer skipping off, so each test starts with ads available and turns a fill off itself
 * when it needs a failure. launch sets the locale qualifier first, which decides the Korean-only
 * paths. Tests wait with Host.await for work that finishes later, and they idle the main looper
 * before asserting that something did not happen.
 */
package isword.gg.lostGuardianGlb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;

import com.buffstudio.mysticguardian.R;
import com.google.android.gms.ads.InterstitialAd;
import com.tapjoy.Tapjoy;
import com.tnkfactory.ad.TnkSession;
import com.unity3d.ads.android.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ads, offers and rewards. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ActivityController<MyActivity> controller;
    private MyActivity activity;

    @Before
    public void setUp() {
        InterstitialAd.setFill(true);
        com.applovin.adview.AppLovinIncentivizedInterstitial.setFill(true);
        UnityAds.setFill(true);
        UnityAds.setViewerSkips(false);
    }

    @After
    public void tearDown() {
        // controller stays null if a test failed before launching, so teardown closes only a
        // launched activity.
        if (controller != null) Host.close(controller);
    }

    private MyJNI launch(String qualifiers) throws Exception {
        // Set before the activity is built, so its resources and locale checks see the qualifier.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller = Host.launch();
        activity = controller.get();
        // Start-up output is cleared so that assertions match only what the test itself triggers.
        Host.clearPrinted();
        return activity.game;
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void bannersPopupAndMovieAd() throws Exception {
        MyJNI game = launch("en");
        game.cbSetAds(true);
        game.cbShowBannerAD(true, 2);
        // With drawType 2, both banners end up visible.
        Host.await(() -> visibility(R.id.bannerAd) == View.VISIBLE && visibility(R.id.bannerAdSecondary) == View.VISIBLE);
        game.cbShowPopupAD();
        Host.await(() -> Host.printed().contains("engine: ggSuccessShowPopupAd"));
        game.cbShowMovieAd();
        // (?s) lets .* span lines; the number after the call may be 1 or 2, the two values the
        // fallback test below produces.
        assertTrue(Host.printed().matches("(?s).*engine: ggSuccessShowMovieAd [12]\n.*"));
    }

    @Test
    public void offerwallAndRewardsAreCredited() throws Exception {
        MyJNI game = launch("en");
        Tapjoy.credit(7);
        game.cbCallOfferWall(0);
        // Opening the offerwall first asks for READ_PHONE_STATE, and the grant on the next line
        // lets it continue.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Host.await(() -> Host.printed().contains("engine: ggChargeCash -1 7")); // offerwall video completed
        assertFalse(activity.loadingDialog.isShowing());

        Tapjoy.credit(5);
        // The 5 credited while the activity ran is charged on resume. The balance drops to 0, and
        // a dialog mentions the amount.
        controller.pause().resume();
        Host.await(() -> Host.printed().contains("engine: ggChargeCash -1 5"));
        assertEquals(0, Tapjoy.balance());
        Host.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("5"));

        TnkSession.credit(4);
        // Credit from TnkSession is picked up on a stop and restart in the same way.
        controller.pause().stop().restart();
        Host.await(() -> Host.printed().contains("engine: ggChargeCash -1 4"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Tapjoy.credit(2);
        // Any exception on the engine thread is stored here, so the assertion can catch a failure
        // of the call made off the main thread.
        Throwable[] thrown = new Throwable[1];
        Thread engine = new Thread(() -> game.cbCallOfferWall(0)); // granted: the engine's thread opens it
        engine.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        engine.start();
        engine.join();
        assertNull(thrown[0]);
        Host.await(() -> Host.printed().contains("engine: ggChargeCash -1 2"));
    }

    @Test
    public void adsOffDropsBannersAndInterstitial() throws Exception {
        MyJNI game = launch("en");
        game.cbSetAds(true);
        game.cbShowPopupAD(); // shown at once; it closes on the main looper, after ads are off
        game.cbSetAds(false);
        // Runs the popup's close, which was posted before ads were turned off. The printed output
        // is then cleared so only the later calls count.
        shadowOf(activity.getMainLooper()).idle();
        Host.clearPrinted();
        // The banner views are removed from the layout, not just hidden.
        assertNull(activity.findViewById(R.id.bannerAd));
        assertNull(activity.findViewById(R.id.bannerAdSecondary));
        game.cbShowBannerAD(true, 2);
        game.cbShowPopupAD();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(Host.printed().contains("ggSuccessShowPopupAd"));
    }

    @Test
    public void bannerDrawTypeSelectsBanners() throws Exception {
        MyJNI game = launch("en");
        FrameLayout layout = activity.findViewById(R.id.mainLayout);
        assertEquals(0, layout.indexOfChild(activity.gameView)); // banners drawn over the game
        // Each row is {drawType, expected bannerAd visibility, expected bannerAdSecondary
        // visibility}; for example, drawType 1 shows only the secondary banner.
        int[][] cases = {{0, View.VISIBLE, View.GONE}, {1, View.GONE, View.VISIBLE}, {3, View.VISIBLE, View.VISIBLE}};
        for (int[] c : cases) {
            game.cbShowBannerAD(true, c[0]);
            shadowOf(activity.getMainLooper()).idle();
            assertEquals("drawType " + c[0], c[1], visibility(R.id.bannerAd));
            assertEquals("drawType " + c[0], c[2], visibility(R.id.bannerAdSecondary));
        }
        game.cbShowBannerAD(false, 3);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(R.id.bannerAd));
        assertEquals(View.GONE, visibility(R.id.bannerAdSecondary));
    }

    @Test
    public void popupFallsBackToTnkOnlyOnKoreanLocale() throws Exception {
        // With no interstitial fill, the English locale shows no popup, while the Korean launch
        // below still reports one.
        InterstitialAd.setFill(false);
        MyJNI game = launch("en");
        game.cbSetAds(true);
        game.cbShowPopupAD();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(Host.printed().contains("ggSuccessShowPopupAd"));
        // The first activity is closed before relaunching with another locale.
        Host.close(controller);

        game = launch("ko");
        game.cbSetAds(true);
        game.cbShowPopupAD();
        Host.await(() -> Host.printed().contains("engine: ggSuccessShowPopupAd"));
    }

    @Test
    public void movieAdFallsBackAndSkippedVideoReportsMinusOne() throws Exception {
        UnityAds.setFill(false);
        MyJNI game = launch("en");
        com.applovin.adview.AppLovinIncentivizedInterstitial.setFill(false); // the ad preloaded at start is the last one
        game.cbShowMovieAd();
        // With the first video provider unfilled, the call reports 2.
        assertTrue(Host.printed().contains("engine: ggSuccessShowMovieAd 2"));

        UnityAds.setFill(true);
        Host.clearPrinted();
        game.cbShowMovieAd();
        // Once that provider fills again, it reports 1, and a skipped video then reports -1.
        assertTrue(Host.printed().contains("engine: ggSuccessShowMovieAd 1"));

        UnityAds.setViewerSkips(true);
        game.cbShowMovieAd();
        assertTrue(Host.printed().contains("engine: ggSuccessShowMovieAd -1"));

        UnityAds.setFill(false);
        Host.clearPrinted();
        game.cbShowMovieAd();
        // With neither provider filled, no result line is printed at all.
        assertFalse(Host.printed().contains("ggSuccessShowMovieAd"));
    }

    @Test
    public void zeroBalanceSpendsNothing() throws Exception {
        launch("en");
        // With no credit anywhere, a resume charges nothing and opens no dialog.
        controller.pause().resume();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(Host.printed().contains("ggChargeCash"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offerwallOpensTnkListInKoreanAndNothingWhenDenied() throws Exception {
        MyJNI game = launch("ko");
        game.cbCallOfferWall(0);
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // In Korean, the offerwall opens a list dialog titled Tnk instead of asking for the phone
        // permission.
        assertEquals("Tnk", shadowOf(list).getTitle().toString());
        Host.close(controller);

        game = launch("en");
        Tapjoy.credit(3);
        game.cbCallOfferWall(0);
        // When the permission is denied, the loading dialog is dismissed and the credit of 3 stays
        // unspent.
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.loadingDialog.isShowing());
        assertEquals(3, Tapjoy.balance());
        controller.pause().resume(); // spent on resume, so no later test sees it
        Host.await(() -> Tapjoy.balance() == 0);
    }
}
