/*
 * Drives the game activity through its device-facing callbacks and checks what reaches files, the
 * printed engine log, shadowed system services and started intents. Every test starts the activity
 * through launch(), which records the controller so tearDown closes it even when an assertion
 * fails. Tests that relaunch close the previous controller first, so saves written at pause are on
 * disk before the next start. Save files are six bytes: the first byte is read as a version and
 * the fifth as the stone count the engine prints on load.
 */
package isword.gg.lostGuardianGlb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** Files, saves, sound and music, vibrate/toast/alarm/language, back and quit, share/link/mail, blocked apps. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Controller of the activity currently under test; null until launch() runs.
     */
    private ActivityController<MyActivity> controller;

    @After
    public void tearDown() {
        // Closing runs onPause, where the engine save is written, so each test leaves its files
        // settled.
        if (controller != null) Host.close(controller);
    }

    private MyActivity launch() throws Exception {
        controller = Host.launch();
        return controller.get();
    }

    /**
     * Builds a six-byte save with byte 0 as the version, byte 4 as the stone count and the rest
     * zero; write(dir, "save.file", 7, 42) yields {7, 0, 0, 0, 42, 0}.
     */
    private static void write(File dir, String name, int version, int stones) throws Exception {
        Files.write(new File(dir, name).toPath(), new byte[] {(byte) version, 0, 0, 0, (byte) stones, 0});
    }

    /**
     * Resources are read from the extracted main folder under the files directory, while
     * cbWriteFile and cbReadFile use the files directory itself; a missing name gives null rather
     * than an exception.
     */
    @Test
    public void filesComeFromMainFolderAndAppFilesRoundTrip() throws Exception {
        MyActivity a = launch();
        assertArrayEquals(Files.readAllBytes(new File(a.getFilesDir(), "main63/00.res").toPath()), a.game.cbGetResource("00.res"));
        assertNull(a.game.cbGetResource("missing.res"));
        a.game.cbWriteFile("options.dat", new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, a.game.cbReadFile("options.dat"));
        assertNull(a.game.cbReadFile("missing.dat"));
    }

    /**
     * Checks the pause-to-start save path end to end without calling cbWriteSaveData directly.
     */
    @Test
    public void engineSaveWrittenAtPauseIsLoadedOnNextStart() throws Exception {
        launch().showCashReward(42, false); // the engine now holds 42 stones
        Host.close(controller); // onPause: ggPauseGame hands its save to cbWriteSaveData
        // Clearing after the close keeps only the second launch's log, so the match cannot come
        // from the first run.
        Host.clearPrinted();
        launch();
        assertTrue(Host.printed().contains("engine: ggLoadData data stones 42"));
    }

    /**
     * Each cbWriteSaveData shifts save.file to .1 and .1 to .2 before writing; after writes 1 to 4
     * the stone bytes read 4, 3, 2, and the first write is dropped instead of becoming .3.
     */
    @Test
    public void saveRotationKeepsThreeGenerations() throws Exception {
        MyActivity a = launch();
        for (int i = 1; i <= 4; i++) a.game.cbWriteSaveData(new byte[] {7, 0, 0, 0, (byte) i, 0});
        assertEquals(4, a.game.cbReadFile("save.file")[4]);
        assertEquals(3, a.game.cbReadFile("save.file.1")[4]);
        assertEquals(2, a.game.cbReadFile("save.file.2")[4]);
        assertFalse(new File(a.getFilesDir(), "save.file.3").exists());
    }

    @Test
    public void startSkipsLeadingVersion31SaveAndFallsBackToNull() throws Exception {
        // Launching once creates the files directory; closing before writing keeps the running
        // activity from overwriting the planted saves at pause.
        File dir = launch().getFilesDir();
        Host.close(controller);
        write(dir, "save.file", 31, 9);
        write(dir, "save.file.1", 5, 8); // rejected by the engine
        write(dir, "save.file.2", 7, 42);
        Host.clearPrinted();
        launch();
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the exact
        // occurrence count: here 2, for save.file.1 (version 5, rejected) and save.file.2 (version
        // 7, loaded with 42).
        assertEquals(2, Host.printed().split("ggCheckSaveData", -1).length - 1); // save.file never offered
        assertTrue(Host.printed().contains("engine: ggLoadData data stones 42"));

        Host.close(controller);
        for (String name : new String[] {"save.file", "save.file.1", "save.file.2"}) write(dir, name, 31, 1);
        Host.clearPrinted();
        launch();
        // With every generation at version 31, all three are offered and none loads, so the engine
        // starts with null.
        assertEquals(3, Host.printed().split("ggCheckSaveData", -1).length - 1);
        assertTrue(Host.printed().contains("engine: ggLoadData null"));

        Host.close(controller);
        // A zero-length newest file is passed over, and the next generation loads.
        Files.write(new File(dir, "save.file").toPath(), new byte[0]); // an interrupted write
        write(dir, "save.file.1", 7, 5);
        Host.clearPrinted();
        launch();
        assertTrue(Host.printed().contains("engine: ggLoadData data stones 5"));
    }

    /**
     * One test covers the pool's load-then-play queue, looping music and the pause/resume
     * lifecycle, so the shared activity state is checked in order.
     */
    @Test
    public void soundsPlayCachedMusicLoopsRestartsOnResumeAndAllIsReleased() throws Exception {
        // Without a media info provider the shadow player cannot prepare a file, so every source
        // gets a 1000 ms duration and no error.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // host: the device decodes any file
        MyActivity a = launch();
        String path = new File(a.patchDir, "01.snd").getPath();
        // Requested before the pool reports the file loaded, this play waits; the load
        // notification below starts it, which is why two playbacks exist after the second call.
        a.game.cbPlaySound(1, 0);
        ShadowSoundPool pool = shadowOf(a.soundPool);
        pool.notifyPathLoaded(path, true); // host: the device finished loading
        a.game.cbPlaySound(1, 2);
        assertEquals(2, pool.getPathPlaybacks(path).size());
        // The second playback carries repeat count 2 from cbPlaySound(1, 2), so the second
        // argument reaches the pool as its loop value.
        assertEquals(2, pool.getPathPlaybacks(path).get(1).loop);
        String second = new File(a.patchDir, "02.snd").getPath();
        // One byte is enough because the shadow pool never decodes the file; id 2 is looked up as
        // 02.snd.
        Files.write(new File(second).toPath(), new byte[] {1});
        a.game.cbPlaySound(2, 3); // a later first play keeps its own repeat count
        pool.notifyPathLoaded(second, true);
        assertEquals(3, pool.getPathPlaybacks(second).get(0).loop);

        a.game.cbPlayMusic(12);
        MediaPlayer first = a.musicPlayer;
        assertTrue(first.isPlaying() && first.isLooping());
        // Pause releases both the pool and the music player and remembers the track; resume builds
        // a new player for it.
        controller.pause();
        assertNull(a.soundPool);
        assertNull(a.musicPlayer);
        controller.resume();
        assertNotSame(first, a.musicPlayer);
        assertTrue(a.musicPlayer.isPlaying());

        // Stopping clears the remembered track and the cache of pool ids, so a later resume has
        // nothing to restart.
        a.game.cbStopAllSound();
        assertNull(a.musicPlayer);
        assertEquals(0, a.soundIds.size());
        controller.pause().resume(); // nothing played at this pause, so nothing restarts
        assertNull(a.musicPlayer);
    }

    /**
     * Up to 200 ids may be held; the play after the count passes 200 replaces the pool and empties
     * the cache before loading.
     */
    @Test
    public void soundCacheIsDroppedPast200IdsAndNamesAreZeroPadded() throws Exception {
        MyActivity a = launch();
        // Writes 00.snd through 200.snd; ids under 10 get a leading zero, wider ids are written as
        // they are, so id 200 maps to 200.snd.
        for (int i = 0; i <= 200; i++) Files.write(new File(a.patchDir, (i < 10 ? "0" : "") + i + ".snd").toPath(), new byte[] {1});
        for (int i = 0; i < 200; i++) a.game.cbPlaySound(i, 0);
        SoundPool pool = a.soundPool;
        // Id 7 is already cached at 200 entries, so the pool stays the same instance.
        a.game.cbPlaySound(7, 0);
        assertSame(pool, a.soundPool);
        assertEquals(200, a.soundIds.size());
        a.game.cbPlaySound(200, 0);
        a.game.cbPlaySound(7, 0); // 201 cached ids: pool and cache rebuilt, 07.snd loaded again
        assertNotSame(pool, a.soundPool);
        assertEquals(1, a.soundIds.size());
        a.game.cbPlaySound(300, 0); // no 300.snd: nothing cached
        // A lookup with default -1 returning -1 shows no entry was added for the missing file.
        assertEquals(-1, a.soundIds.get(300, -1));
    }

    /**
     * cbSetLanguage(2) is checked through the quit dialog, whose title comes out in Japanese, the
     * language index 2 stands for in the locale test below.
     */
    @Test
    public void vibrateToastAlarmAndChosenLanguage() throws Exception {
        MyActivity a = launch();
        a.game.cbVibrate(300);
        // The shadowed vibrator records the last requested duration.
        assertEquals(300, shadowOf(a.vibrator).getMilliseconds());
        a.game.cbShowToast("Saved!");
        // The toast is posted asynchronously, so the test waits for it instead of reading it at
        // once.
        Host.await(() -> "Saved!".equals(ShadowToast.getTextOfLatestToast()));
        a.game.cbSetAlarm(true);
        // The alarm flag persists in the "preference" shared preferences under SET_ALARM.
        assertTrue(a.getSharedPreferences("preference", Context.MODE_PRIVATE).getBoolean("SET_ALARM", false));
        a.game.cbSetLanguage(2);
        a.game.cbQuitGame();
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("ゲーム終了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /**
     * Expected indices: Korean 0, English 1, Japanese 2, mainland and Hong Kong Chinese 3, Taiwan
     * Chinese 4; French giving 1 shows that an unlisted language falls to English.
     */
    @Test
    public void systemLocaleMapsToLanguageIndex() throws Exception {
        MyActivity a = launch();
        String[] qualifiers = {"ko", "ja", "zh-rCN", "zh-rTW", "zh-rHK", "en", "fr"};
        int[] expected = {0, 2, 3, 4, 3, 1, 1};
        for (int i = 0; i < qualifiers.length; i++) {
            // The leading plus adds the locale to the current qualifiers instead of replacing
            // them; the same activity is queried each time, so the language is read afresh on
            // every call.
            RuntimeEnvironment.setQualifiers("+" + qualifiers[i]);
            assertEquals(qualifiers[i], expected[i], a.game.cbGetSystemLanguage());
        }
    }

    /**
     * Back goes to the engine first; only when the engine has nothing open does the activity show
     * its exit dialog.
     */
    @Test
    public void backGoesToEngineFirstThenExitDialogWhoseYesChargesAndFinishes() throws Exception {
        MyActivity a = launch();
        Host.tap(a, 100, 50); // the engine opens its shop
        // With the shop open, the engine consumes back, so no dialog appears.
        pressBack(a);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Cleared here so the final assertion covers only the second back press and the dialog's
        // yes.
        Host.clearPrinted();
        pressBack(a);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await(a::isFinishing);
        // Accepting the exit sends ggBackPressed and ggChargeCash with -1 and 0 before the
        // activity finishes.
        assertTrue(Host.printed().contains("engine: ggBackPressed") && Host.printed().contains("engine: ggChargeCash -1 0"));
    }

    /**
     * Sends a full down/up pair so the press counts whichever edge the activity acts on.
     */
    private static void pressBack(MyActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Each call should start exactly one activity, taken off the shadow's queue in order.
     */
    @Test
    public void shareLinkAndMailStartIntents() throws Exception {
        MyActivity a = launch();
        a.game.cbShareThisApp();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title is a fixed Korean invite string, and the shared text ends with the
        // invite link.
        assertEquals("친구 초대", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://link.example/invite"));
        a.game.cbOpenLink("https://example.com/news");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
        a.game.cbSendMailToUs();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:help@games.example?subject="));
    }

    /**
     * Registers a package with the shadow package manager so the activity's installed-app scan at
     * launch finds it.
     */
    private static void install(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * A blocked package installed before launch makes start-up show the abnormal-usage dialog; its
     * positive button finishes the activity.
     */
    @Test
    public void blockedAppShowsAbnormalUsageDialogAndOkFinishes() throws Exception {
        install("com.cih.gamecih");
        MyActivity a = launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Abnormal Usage.", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await(a::isFinishing);
    }

    @Test
    public void blockedPackagesMatchBySubstring() throws Exception {
        // Matching tests whether an installed name contains a listed entry: a name that is only a
        // prefix of an entry passes, while a longer name holding an entry is blocked.
        install("org.aqua.g"); // only a part of the listed "org.aqua.gg"
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The first package stays installed, so the second launch's dialog comes from the package
        // that holds a listed entry.
        Host.close(controller);
        install("my.cn.mc.sqlite"); // holds the listed "cn.mc.sq"
        launch();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
