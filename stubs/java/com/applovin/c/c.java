// Stand-in for the AppLovin ad display listener (obfuscated com.applovin.c.c).
package com.applovin.c;

public interface c {
    /** displayed */
    void b(a_2 ad);

    /** hidden */
    void a_(a_2 ad);
}
