package com.zalnolio.framework.call2.util.state;

/**
 * Holds the proximity sensor's filter state; nothing reads it yet.
 */
public class StateHolder {
}
