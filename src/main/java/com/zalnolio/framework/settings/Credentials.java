package com.zalnolio.framework.settings;

/**
 * The credentials a client logs in with.
 */
public class Credentials {
    public String accountId;
    public String appGuid;
    public String userName;
    public String accountKey;
}
