// Stand-in for Tnk's campaign item (com.tnkfactory.ad.AdCampaignItem): action type d, action description e,
// user description f, point unit g, point amount h.
package com.tnkfactory.ad;

import android.content.Context;
import android.os.Parcel;

public class AdCampaignItem {
    int d;
    String e;
    String f;
    String g;
    long h;

    AdCampaignItem() {
    }

    AdCampaignItem(Parcel in) {
        d = in.readInt();
        e = in.readString();
        f = in.readString();
        g = in.readString();
        h = in.readLong();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(d);
        out.writeString(e);
        out.writeString(f);
        out.writeString(g);
        out.writeLong(h);
    }

    /** action text */
    public String a(Context context) {
        return e;
    }
}
