package com.google.android.gms.common.api;

/** Stands in for Play services' result callback. */
public interface g<R> {
    void a(R result);
}
