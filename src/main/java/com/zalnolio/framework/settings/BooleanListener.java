package com.zalnolio.framework.settings;

/**
 * Receives the outcome of a settings request, such as a refresh of the server addresses.
 */
public interface BooleanListener {
    void onBooleanChanged(boolean value);
}
