package com.zalnolio.a2a.sdk.base;

/**
 * Lets the app refuse a peer before its request is shown: false turns the request down.
 */
public interface UserAuthInterface {
    boolean onAuthUser(UserData user);
}
