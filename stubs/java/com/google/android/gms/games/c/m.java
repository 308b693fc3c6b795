package com.google.android.gms.games.c;

import com.google.android.gms.common.api.Status;

/** Stands in for Play Games' leaderboard types: the player-score load result (b_2) and a score. */
public final class m {
    public static final class b_2 {
        final Status status;
        final Score score;

        public b_2(Status status, Score score) {
            this.status = status;
            this.score = score;
        }

        public Status b() {
            return status;
        }

        public Score c() {
            return score;
        }
    }

    public static final class Score {
        final long raw;

        public Score(long raw) {
            this.raw = raw;
        }

        public long e() {
            return raw;
        }
    }
}
