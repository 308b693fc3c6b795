package com.google.android.gms.games.snapshot;

/** Stands in for Play Games' SnapshotMetadataChange: EMPTY_CHANGE and its Builder. */
public final class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    public static final class Builder {
        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
