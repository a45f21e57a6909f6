package com.zalnolio.framework.ice.request;

/**
 * Holder for the URL and access token that IceServerRequest reads.
 */
public class RequestParams2 {
    
    /**
     * request url
     */
    public String url;
    
    /**
     * access token
     */
    public String accessToken;
}
