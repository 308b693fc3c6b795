package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stands in for the Play Games sign-in helper (GameHelper): sign-in succeeds whenever the user asks. */
public class GameHelper {
    public interface GameHelperListener {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    final GoogleApiClient client = new GoogleApiClient();
    boolean connectOnStart = true;
    boolean wanted;
    GameHelperListener listener;

    public GameHelper(Activity activity, int clients) {
    }

    public void setConnectOnStart(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    /** Reconnects when the user had signed in (or when connecting on start). */
    public void onStart(Activity activity) {
        if (connectOnStart || wanted) connect();
    }

    public void onStop() {
        client.connected = false;
    }

    /** Sign-in here never starts a resolution screen, so no result is this helper's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void beginUserInitiatedSignIn() {
        wanted = true;
        connect();
    }

    public void signOut() {
        wanted = false;
        client.connected = false;
    }

    public boolean isSignedIn() {
        return client.connected;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    void connect() {
        client.connected = true;
        if (listener != null) listener.onSignInSucceeded();
    }
}
