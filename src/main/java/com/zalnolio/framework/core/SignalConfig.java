package com.zalnolio.framework.core;

/**
 * Where the signal server is: host and port, and for TLS the host and path its certificate is
 * fetched from. protocolType above 0 asks for TLS; timeoutMs is the heartbeat period.
 */
public class SignalConfig {
    public String host;
    public int port;
    public int protocolType;
    public String secondaryHost;
    public String authPath;
    public long timeoutMs;
}
