// Stand-in for the AdMob ad listener (obfuscated com.google.android.gms.ads.a_2).
package com.google.android.gms.ads;

public abstract class a_2 {
    /** the ad was closed */
    public void c() {
    }
}
