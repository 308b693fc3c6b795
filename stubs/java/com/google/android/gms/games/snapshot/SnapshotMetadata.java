/*
 * Play Games defines SnapshotMetadata as an interface; this class parcels only the unique name and
 * the modification time.
 */
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/** Stands in for Play Games' SnapshotMetadata: unique name, last-modified time (ms). */
public class SnapshotMetadata implements Parcelable {
    final String name;
    final long modified;

    public SnapshotMetadata(String name, long modified) {
        this.name = name;
        this.modified = modified;
    }

    public String getUniqueName() {
        return name;
    }

    public long getLastModifiedTimestamp() {
        return modified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeLong(modified);
    }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readLong());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
