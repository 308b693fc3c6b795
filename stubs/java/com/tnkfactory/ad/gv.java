// Stand-in for Tnk's message table (obfuscated com.tnkfactory.ad.gv): the messages AdItem.getErrorMessage picks.
package com.tnkfactory.ad;

final class gv {
    private static final gv INSTANCE = new gv();

    final String G = "The request failed. Please try again later.";
    final String H = "This ad is not available.";
    final String L = "You have already taken part in this ad.";
    final String M = "This ad has ended.";
    final String N = "The app is already installed.";
    final String O = "Please try again later.";
    final String P = "The daily limit for this ad has been reached.";
    final String R = "This device is not supported.";

    private gv() {
    }

    static gv a() {
        return INSTANCE;
    }
}
