// Stand-in for Fabric (io.fabric.sdk.android.Fabric): with() keeps the kits; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class Fabric {
    private static Fabric instance;
    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Arrays.asList(kits);
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) instance = new Fabric(kits);
        return instance;
    }
}
