package com.zalnolio.framework.settings;

/**
 * The media server a voice call connects to.
 */
public class HostList {
    public String remoteUserId;
}
