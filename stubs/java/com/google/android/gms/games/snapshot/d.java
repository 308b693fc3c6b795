package com.google.android.gms.games.snapshot;

/** Stands in for Play Games' SnapshotMetadataChange: a (no change) and its builder a_2. */
public final class d {
    public static final d a = new d();

    public static final class a_2 {
        public d a() {
            return new d();
        }
    }
}
