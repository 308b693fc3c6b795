// Stand-in for the AppLovin reward listener (obfuscated com.applovin.c.e).
package com.applovin.c;

import java.util.Map;

public interface e {
    /** reward verified */
    void a(a_2 ad, Map ext);

    /** over quota */
    void b(a_2 ad, Map ext);

    /** rejected */
    void c(a_2 ad, Map ext);

    /** validation failed */
    void a(a_2 ad, int errorCode);

    /** user declined */
    void c_(a_2 ad);
}
