package com.google.a.a.a;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiClient;

/** Stands in for the Play Games sign-in helper (GameHelper): sign-in succeeds whenever the user asks. */
public class a_2 {
    /** Sign-in listener: n_() succeeded, o_() failed. */
    public interface a_3 {
        void n_();

        void o_();
    }

    final ApiClient client = new ApiClient();
    boolean connectOnStart = true;
    boolean wanted;
    a_3 listener;

    public a_2(Activity activity, int clients) {
    }

    public void a(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    public void a(a_3 listener) {
        this.listener = listener;
    }

    /** onStart: reconnects when the user had signed in (or when connecting on start). */
    public void a(Activity activity) {
        if (connectOnStart || wanted) connect();
    }

    /** onStop. */
    public void d() {
        client.connected = false;
    }

    /** Sign-in here never starts a resolution screen, so no result is this helper's. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** The user asks to sign in. */
    public void f() {
        wanted = true;
        connect();
    }

    public void e() {
        wanted = false;
        client.connected = false;
    }

    public boolean c() {
        return client.connected;
    }

    public ApiClient b() {
        return client;
    }

    void connect() {
        client.connected = true;
        if (listener != null) listener.n_();
    }
}
