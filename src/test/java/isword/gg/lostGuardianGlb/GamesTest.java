/*
 * Exercises the Play Games callbacks (sign-in, leaderboards, achievements and snapshot cloud save
 * and load) on the activity, with the picker answered by hand through onActivityResult. signIn()
 * launches, picks English, signs in and clears the log. started() pops the next start-for-result
 * the shadow recorded, so pops must follow the order of the calls that opened screens. Cloud flows
 * run cbCloudSave or cbCloudLoad, then the picker intent, then answer(), which waits for the
 * loading dialog to close and reports the toast. Local files are checked to show that loaded cloud
 * data passes through the same three-file save rotation.
 */
package isword.gg.lostGuardianGlb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.buffstudio.mysticguardian.R;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Play Games, cloud save/load, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * Intent extra key under which the picker returns the chosen snapshot's metadata.
     */
    private static final String META = "com.google.android.gms.games.SNAPSHOT_METADATA";
    private static final String LOADED = "Cloud Load Successful.", LOAD_FAILED = "Cloud Load Failed.";
    private ActivityController<MyActivity> controller;
    private MyActivity a;

    @After
    public void tearDown() {
        if (controller != null) Host.close(controller);
    }

    /**
     * Leaderboard type 0 opens the first board, the score submitted for type 1 comes back through
     * ggSendLeaderBoardScore, and achievement 3 shows as unlocked; signing out flips cbIsSignedIn.
     */
    @Test
    public void signInLeaderboardsAndAchievements() throws Exception {
        signIn();
        assertTrue(a.game.cbIsSignedIn());
        a.game.cbShowLeaderBoard(0);
        assertEquals(a.getString(R.string.leaderboard_1), started().intent.getStringExtra("id"));
        a.game.cbUpdateLeaderBoard(1, 1234);
        a.game.cbGetLeaderBoardScore(1);
        assertTrue(Host.printed().contains("engine: ggSendLeaderBoardScore 1234"));
        a.game.cbUnlockAchievement(3);
        assertTrue(unlocked().contains(a.getString(R.string.achievement_allclear_3)));
        a.game.cbGoogleSignIn(false);
        assertFalse(a.game.cbIsSignedIn());
    }

    /**
     * Cloud data with 42 stones is uploaded, local data is overwritten with 1, then the download
     * replaces it: the engine prints 42, save.file holds the cloud bytes, and the local bytes
     * shift to save.file.1 as in any save write.
     */
    @Test
    public void cloudSaveThenLoad() throws Exception {
        signIn();
        byte[] cloud = {7, 0, 0, 0, 42, 0}, local = {7, 0, 0, 0, 1, 0};
        a.game.cbWriteSaveData(cloud);
        assertEquals("Cloud Save Successful.", cloudSave());
        a.game.cbWriteSaveData(local);
        assertEquals(LOADED, cloudLoad(null));
        assertTrue(Host.printed().contains("engine: ggLoadData data stones 42"));
        assertArrayEquals(cloud, saved("save.file"));
        assertArrayEquals(local, saved("save.file.1"));
    }

    /**
     * While signed out, every Play Games callback returns without starting an activity or printing
     * a score.
     */
    @Test
    public void callsWhileSignedOutDoNothing() throws Exception {
        controller = Host.launch();
        a = controller.get();
        assertFalse(a.game.cbIsSignedIn());
        Host.clearPrinted();
        a.game.cbShowLeaderBoard(0);
        a.game.cbShowAchievement();
        a.game.cbCloudSave();
        a.game.cbCloudLoad();
        a.game.cbUnlockAchievement(0);
        a.game.cbUpdateLeaderBoard(3, 77);
        a.game.cbGetLeaderBoardScore(3);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertFalse(Host.printed().contains("ggSendLeaderBoardScore"));

        // The picker answers after the player signed out: no upload, no toast, the dialog still dismissed.
        a.game.cbGoogleSignIn(true);
        a.game.cbCloudSave();
        IntentForResult picker = started();
        a.game.cbGoogleSignIn(false);
        // Null from answer means no new toast appeared, yet answer returned only after the loading
        // dialog closed.
        assertNull(answer(picker, new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_NEW", true)));

        a.game.cbGoogleSignIn(true);
        // The 77 sent while signed out was never submitted, so type 3 reads back 0.
        a.game.cbGetLeaderBoardScore(3); // nothing was submitted: the engine gets 0
        assertTrue(Host.printed().contains("engine: ggSendLeaderBoardScore 0"));
        assertFalse(unlocked().contains(a.getString(R.string.achievement_episode_k)));
    }

    /**
     * Types 0 to 3 map to boards 1 to 4 in order; type 4 opens the all-boards list instead of a
     * single board.
     */
    @Test
    public void leaderboardTypesOpenTheirBoardOrAllBoards() throws Exception {
        signIn();
        int[] ids = {R.string.leaderboard_1, R.string.leaderboard_2, R.string.leaderboard_3, R.string.leaderboard_4};
        for (int type = 0; type < 4; type++) {
            a.game.cbShowLeaderBoard(type);
            assertEquals(a.getString(ids[type]), started().intent.getStringExtra("id"));
        }
        a.game.cbShowLeaderBoard(4);
        assertEquals("com.google.android.gms.games.LEADERBOARDS", started().intent.getAction());
    }

    /**
     * Only 0 to 12 unlock: -1 and 13 leave the list as it was, and 12 unlocks summon_r.
     */
    @Test
    public void achievementTypesOutsideZeroToTwelveAreIgnored() throws Exception {
        signIn();
        List<String> before = unlocked();
        a.game.cbUnlockAchievement(-1);
        a.game.cbUnlockAchievement(13);
        assertEquals(before, unlocked());
        a.game.cbUnlockAchievement(12);
        assertTrue(unlocked().contains(a.getString(R.string.achievement_summon_r)));
    }

    /**
     * A five-byte save is refused before upload: the toast reports failure, and a later picker
     * lists the same number of snapshots.
     */
    @Test
    public void saveOfFiveBytesOrLessIsNotUploaded() throws Exception {
        signIn();
        a.game.cbWriteSaveData(new byte[] {7, 0, 0, 0, 1});
        a.game.cbCloudSave();
        IntentForResult picker = started();
        int count = snapshots(picker.intent).size();
        assertEquals("Cloud Save Failed.", answer(picker, new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_NEW", true)));
        a.game.cbCloudLoad();
        assertEquals(count, snapshots(started().intent).size());
    }

    /**
     * Version 6 data uploads, but on load the engine's check rejects it, so nothing loads and the
     * local save.file is kept; naming a snapshot the store no longer holds also fails.
     */
    @Test
    public void rejectedOrMissingCloudDataFailsTheLoad() throws Exception {
        signIn();
        byte[] local = {7, 0, 0, 0, 5, 0};
        a.game.cbWriteSaveData(new byte[] {6, 0, 0, 0, 9, 0});
        assertEquals("Cloud Save Successful.", cloudSave());
        a.game.cbWriteSaveData(local);
        assertEquals(LOAD_FAILED, cloudLoad(null));
        assertTrue(Host.printed().contains("engine: ggCheckSaveData 6 false"));
        assertFalse(Host.printed().contains("ggLoadData"));
        assertEquals(LOAD_FAILED, cloudLoad(new SnapshotMetadata("deleted-elsewhere", 1)));
        assertArrayEquals(local, saved("save.file"));
    }

    /**
     * Conflict resolution keeps whichever side has the newer modification time and gives up once a
     * conflict outlasts three resolves.
     */
    @Test
    public void conflictKeepsNewerSnapshotAndGivesUpAtTheFourthResolve() throws Exception {
        signIn();
        byte[] stored = {7, 0, 0, 0, 10, 0}, older = {7, 0, 0, 0, 11, 0}, newer = {7, 0, 0, 0, 12, 0};
        a.game.cbWriteSaveData(stored);
        assertEquals("Cloud Save Successful.", cloudSave());
        a.game.cbCloudLoad();
        SnapshotMetadata meta = newest(started().intent);
        // Older data with timestamp 1 conflicts once; the stored snapshot is newer, so it wins and
        // save.file stays as stored.
        Games.Snapshots.conflict(meta.getUniqueName(), older, 1, 1);
        assertEquals(LOADED, cloudLoad(meta));
        assertArrayEquals(stored, saved("save.file"));
        // A timestamp of Long.MAX_VALUE / 2 is newer than any stored one, so the conflicting data
        // wins once resolution settles.
        Games.Snapshots.conflict(meta.getUniqueName(), newer, Long.MAX_VALUE / 2, 3); // settled by the third resolve
        assertEquals(LOADED, cloudLoad(meta));
        assertArrayEquals(newer, saved("save.file"));
        Games.Snapshots.conflict(meta.getUniqueName(), older, 1, 4); // conflicted until the fourth resolve, whose result is not used
        // When the conflict outlasts three resolves, the load fails with a toast and save.file
        // keeps the previous result.
        assertEquals(LOAD_FAILED, cloudLoad(meta));
        assertArrayEquals(newer, saved("save.file"));
    }

    private void signIn() throws Exception {
        controller = Host.launch();
        a = controller.get();
        // Index 1 is English, so the toasts match the English strings these tests compare.
        a.game.cbSetLanguage(1); // the engine picks English
        a.game.cbGoogleSignIn(true);
        Host.clearPrinted();
    }

    /**
     * Pops the next recorded start-for-result; null when nothing was started.
     */
    private IntentForResult started() {
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * Opens the achievements screen and reads the unlocked list from its intent, so each call
     * consumes one started activity.
     */
    private List<String> unlocked() {
        a.game.cbShowAchievement();
        return started().intent.getStringArrayListExtra("unlocked");
    }

    private static ArrayList<SnapshotMetadata> snapshots(Intent picker) {
        return picker.getParcelableArrayListExtra("snapshots");
    }

    /**
     * Picks the snapshot with the largest last-modified time from the picker's list.
     */
    private static SnapshotMetadata newest(Intent picker) {
        return Collections.max(snapshots(picker), Comparator.comparingLong(SnapshotMetadata::getLastModifiedTimestamp));
    }

    /** Answers the picker as it would and waits for the loading dialog to go; the toast shown, or null. */
    private String answer(IntentForResult picker, Intent data) throws Exception {
        // Counting toasts first tells a new toast from one left by an earlier step.
        int toasts = ShadowToast.shownToastCount();
        a.onActivityResult(picker.requestCode, Activity.RESULT_OK, data);
        // The result is handled asynchronously, so the test waits for the loading dialog to hide
        // before reading toasts.
        Host.await(() -> !a.loadingDialog.isShowing());
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    private String cloudSave() throws Exception {
        a.game.cbCloudSave();
        return answer(started(), new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_NEW", true));
    }

    /** Loads the given snapshot, or the newest one the picker lists. */
    private String cloudLoad(SnapshotMetadata meta) throws Exception {
        a.game.cbCloudLoad();
        IntentForResult picker = started();
        return answer(picker, new Intent().putExtra(META, meta != null ? meta : newest(picker.intent)));
    }

    /**
     * Reads one local save generation straight from the files directory.
     */
    private byte[] saved(String name) throws Exception {
        return Files.readAllBytes(new File(a.getFilesDir(), name).toPath());
    }
}
