/*
 * Play Games answers through its service and its own screens. Here every result is ready before
 * its PendingResult is returned, static maps shared by all clients hold the data, and screens are
 * plain Intents that carry it as extras.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.Leaderboards.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots.CommitSnapshotResult;
import com.google.android.gms.games.snapshot.Snapshots.OpenSnapshotResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for Play Games' entry points (snapshots, leaderboards, achievements): an in-memory
 * games service. Screens are Intents for the host to record. Status 4000: nothing under that name/id.
 */
public final class Games {
    static final String PREFIX = "com.google.android.gms.games.";
    static final int MISSING = 4000, CONFLICT = 4004;

    public static final class Snapshots {
        static final Map<String, Snapshot> saved = new HashMap<>();
        static final Map<String, Snapshot> others = new HashMap<>();
        static final Map<String, Integer> conflicts = new HashMap<>();

        /** The picker: lists the stored snapshots' metadata; null while signed out. */
        public static synchronized Intent getSelectSnapshotIntent(GoogleApiClient c, String title, boolean allowAdd, boolean allowDelete, int max) {
            if (!c.connected) return null;
            ArrayList<SnapshotMetadata> list = new ArrayList<>();
            for (Snapshot x : saved.values()) list.add(x.getMetadata());
            return new Intent(PREFIX + "SELECT_SNAPSHOT").putExtra("allowAdd", allowAdd).putParcelableArrayListExtra("snapshots", list);
        }

        public static PendingResult<OpenSnapshotResult> open(GoogleApiClient c, String name, boolean create) {
            return open(c, name, create, -1);
        }

        /** Conflicts a test made are reported whatever the policy. */
        public static synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient c, String name, boolean create, int policy) {
            if (!saved.containsKey(name) && !create) return result(MISSING, null, null);
            return reply(name);
        }

        /** Commits (and closes) an open snapshot. */
        public static synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient c, Snapshot snapshot, SnapshotMetadataChange change) {
            byte[] data = snapshot.close();
            if (data != null) saved.put(snapshot.getMetadata().getUniqueName(), new Snapshot(snapshot.getMetadata().getUniqueName(), System.currentTimeMillis(), data));
            return new PendingResult<>(new CommitSnapshotResult(new Status(data == null ? MISSING : 0)));
        }

        /** Resolves a conflict with the chosen snapshot, which is committed; reports the next conflict, if any. */
        public static synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient c, String conflictId, Snapshot resolved) {
            String name = resolved.getMetadata().getUniqueName();
            if (!conflictId.equals("conflict:" + name) || !conflicts.containsKey(name)) return result(MISSING, null, null);
            commitAndClose(c, resolved, SnapshotMetadataChange.EMPTY_CHANGE);
            return reply(name);
        }

        /** A test's own call: another device wrote data to name; its next opens/resolves report a conflict. */
        public static synchronized void conflict(String name, byte[] data, long modified, int times) {
            others.put(name, new Snapshot(name, modified, data));
            conflicts.put(name, times);
        }

        static PendingResult<OpenSnapshotResult> reply(String name) {
            Snapshot cur = saved.containsKey(name) ? saved.get(name).copy() : new Snapshot(name, System.currentTimeMillis(), new byte[0]);
            Integer left = conflicts.remove(name);
            if (left == null || left == 0) return result(0, cur, null);
            conflicts.put(name, left - 1);
            return new PendingResult<>(new OpenSnapshotResult(new Status(CONFLICT), cur, "conflict:" + name, others.get(name).copy()));
        }

        static PendingResult<OpenSnapshotResult> result(int code, Snapshot snapshot, String conflictId) {
            return new PendingResult<>(new OpenSnapshotResult(new Status(code), snapshot, conflictId, null));
        }
    }

    public static final class Leaderboards {
        static final Map<String, Long> scores = new HashMap<>();

        public static Intent getAllLeaderboardsIntent(GoogleApiClient c) {
            return new Intent(PREFIX + "LEADERBOARDS");
        }

        public static Intent getLeaderboardIntent(GoogleApiClient c, String id) {
            return new Intent(PREFIX + "LEADERBOARD").putExtra("id", id);
        }

        /** Submits a score; the board keeps the player's best. */
        public static void submitScore(GoogleApiClient c, String id, long score) {
            synchronized (scores) {
                if (id != null) scores.merge(id, score, Math::max);
            }
        }

        public static PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient c, String id, int span, int collection) {
            Long score;
            synchronized (scores) {
                score = scores.get(id);
            }
            return new PendingResult<>(new LoadPlayerScoreResult(new Status(score == null ? MISSING : 0), score == null ? null : new LeaderboardScore(score)));
        }
    }

    public static final class Achievements {
        static final Set<String> unlocked = new LinkedHashSet<>();

        /** The achievements screen, listing the unlocked ids. */
        public static Intent getAchievementsIntent(GoogleApiClient c) {
            synchronized (unlocked) {
                return new Intent(PREFIX + "ACHIEVEMENTS").putStringArrayListExtra("unlocked", new ArrayList<>(unlocked));
            }
        }

        public static void unlock(GoogleApiClient c, String id) {
            synchronized (unlocked) {
                unlocked.add(id);
            }
        }
    }
}
