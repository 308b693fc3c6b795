/*
 * Both are plain classes a caller can construct, whereas Play Games defines them as interfaces.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.Status;

/** Stands in for Play Games' leaderboard types: the player-score load result and a score. */
public final class Leaderboards {
    public static final class LoadPlayerScoreResult {
        final Status status;
        final LeaderboardScore score;

        public LoadPlayerScoreResult(Status status, LeaderboardScore score) {
            this.status = status;
            this.score = score;
        }

        public Status getStatus() {
            return status;
        }

        public LeaderboardScore getScore() {
            return score;
        }
    }

    public static final class LeaderboardScore {
        final long raw;

        public LeaderboardScore(long raw) {
            this.raw = raw;
        }

        public long getRawScore() {
            return raw;
        }
    }
}
