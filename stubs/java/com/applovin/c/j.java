// Stand-in for the AppLovin video playback listener (obfuscated com.applovin.c.j).
package com.applovin.c;

public interface j {
    /** started */
    void b_(a_2 ad);

    /** ended: percent viewed, fully watched */
    void a(a_2 ad, double percentViewed, boolean fullyWatched);
}
