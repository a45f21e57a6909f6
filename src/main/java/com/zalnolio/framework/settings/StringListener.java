package com.zalnolio.framework.settings;

/**
 * Receives a string setting once it is known, such as the access token.
 */
public interface StringListener {
    void onStringChanged(String value);
}
