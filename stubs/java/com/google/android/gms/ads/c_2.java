// Stand-in for the AdMob ad request (obfuscated com.google.android.gms.ads.c_2) and its builder c_2.a_2.
package com.google.android.gms.ads;

public final class c_2 {
    private c_2() {
    }

    public static final class a_2 {
        /** build */
        public c_2 a() {
            return new c_2();
        }
    }
}
