package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** Stands in for Play Games' Snapshot: metadata and contents, open until committed or resolved. */
public class Snapshot {
    final SnapshotMetadata meta;
    final Contents contents;

    public Snapshot(String name, long modified, byte[] data) {
        meta = new SnapshotMetadata(name, modified);
        contents = new Contents(data.clone());
    }

    public SnapshotMetadata getMetadata() {
        return meta;
    }

    public Contents getSnapshotContents() {
        return contents;
    }

    /** An open copy of this one (for the service's stored snapshots). */
    public Snapshot copy() {
        return new Snapshot(meta.name, meta.modified, contents.data);
    }

    /** Closes it for the service and gives its bytes; null when it was closed already. */
    public synchronized byte[] close() {
        byte[] data = contents.data;
        contents.data = null;
        return data;
    }

    public static final class Contents {
        volatile byte[] data;

        Contents(byte[] data) {
            this.data = data;
        }

        /** Replaces the contents; false once the snapshot is closed. */
        public boolean writeBytes(byte[] buf) {
            if (data == null) return false;
            data = buf.clone();
            return true;
        }

        public byte[] readFully() throws IOException {
            byte[] d = data;
            if (d == null) throw new IOException("snapshot closed");
            return d;
        }
    }
}
