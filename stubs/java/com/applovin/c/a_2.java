// Stand-in for a loaded AppLovin ad (obfuscated com.applovin.c.a_2).
package com.applovin.c;

public final class a_2 {
}
