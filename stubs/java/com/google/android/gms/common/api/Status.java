package com.google.android.gms.common.api;

/** Stands in for Play services' Status: isSuccess(), and the status code (0 on success). */
public final class Status {
    final int code;

    public Status(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getStatusCode() {
        return code;
    }
}
