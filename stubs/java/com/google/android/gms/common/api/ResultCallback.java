package com.google.android.gms.common.api;

/** Stands in for Play services' result callback. */
public interface ResultCallback<R> {
    void onResult(R result);
}
