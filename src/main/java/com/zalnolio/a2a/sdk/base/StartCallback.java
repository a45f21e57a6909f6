package com.zalnolio.a2a.sdk.base;

/**
 * Outcome of starting the SDK: the login on the signal server.
 */
public interface StartCallback {
    void onSuccess();

    void onFailed();

    void onDisconnected();

    void onAlreadyStart();
}
