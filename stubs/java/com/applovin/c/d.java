// Stand-in for the AppLovin ad load listener (obfuscated com.applovin.c.d).
package com.applovin.c;

public interface d {
    /** loaded */
    void a(a_2 ad);
}
