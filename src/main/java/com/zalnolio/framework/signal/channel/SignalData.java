package com.zalnolio.framework.signal.channel;

/**
 * One sent or received frame: a short type and its payload bytes.
 */
public class SignalData {
    public short type;
    public byte data[];
}
