package com.google.android.gms.common.api;

/** Stands in for Play services' Status: e() success, f() the status code (0 on success). */
public final class Status {
    final int code;

    public Status(int code) {
        this.code = code;
    }

    public boolean e() {
        return code == 0;
    }

    public int f() {
        return code;
    }
}
