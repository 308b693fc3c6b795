package com.google.android.gms.common.api;

/** Stands in for the Play services API client the sign-in helper hands to the games calls. */
public final class GoogleApiClient {
    public volatile boolean connected;
}
