package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.Status;

/** Stands in for Play Games' snapshot result types: open result (c) and commit result (a_2). */
public final class g {
    public static final class c {
        final Status status;
        final Snapshot snapshot;
        final String conflictId;
        final Snapshot conflicting;

        public c(Status status, Snapshot snapshot, String conflictId, Snapshot conflicting) {
            this.status = status;
            this.snapshot = snapshot;
            this.conflictId = conflictId;
            this.conflicting = conflicting;
        }

        public Status b() {
            return status;
        }

        public Snapshot c() {
            return snapshot;
        }

        public String d() {
            return conflictId;
        }

        public Snapshot e() {
            return conflicting;
        }
    }

    public static final class a_2 {
        final Status status;

        public a_2(Status status) {
            this.status = status;
        }

        public Status b() {
            return status;
        }
    }
}
