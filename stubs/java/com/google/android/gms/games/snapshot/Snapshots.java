/*
 * Play Games defines these results as interfaces; here they are plain classes whose fields are set
 * once by the constructor.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.Status;

/** Stands in for Play Games' snapshot result types: open result and commit result. */
public final class Snapshots {
    public static final class OpenSnapshotResult {
        final Status status;
        final Snapshot snapshot;
        final String conflictId;
        final Snapshot conflicting;

        public OpenSnapshotResult(Status status, Snapshot snapshot, String conflictId, Snapshot conflicting) {
            this.status = status;
            this.snapshot = snapshot;
            this.conflictId = conflictId;
            this.conflicting = conflicting;
        }

        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getConflictingSnapshot() {
            return conflicting;
        }
    }

    public static final class CommitSnapshotResult {
        final Status status;

        public CommitSnapshotResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
