package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/** Stands in for Play services' pending result; here the work is done before it is returned. */
public final class PendingResult<R> {
    final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R a() {
        return result;
    }

    public R a(long time, TimeUnit unit) {
        return result;
    }

    public void a(g<R> callback) {
        callback.a(result);
    }
}
