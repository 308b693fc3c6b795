package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/** Stands in for Play services' pending result; here the work is done before it is returned. */
public final class PendingResult<R> {
    final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
