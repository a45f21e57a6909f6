/*
 * Tells the base signal id cache how each VoIP relay type behaves: which types are one-shot, final
 * or repeatable, and which share a cache key.
 */
package com.zalnolio.framework.voip.relay;

import com.zalnolio.framework.cache.SignalIdCache;

public class VoipRelayCache extends SignalIdCache {

    public VoipRelayCache(String sessionId) {
        super(sessionId);
    }

    @Override
    protected String getTag() {
        return "[Voip Relay cache]";
    }

    @Override
    protected boolean isOneShot(int type) {
        boolean result = false;
        switch (type) {
            case 160:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Every type counts as tracked, including ones with no key.
     */
    @Override
    protected boolean isTracked(int type) {
        return true;
    }

    /**
     * 163, 164 and 165 are the final types; 160 alone is one-shot.
     */
    @Override
    protected boolean isFinalType(int type) {
        boolean result = false;
        switch (type) {
            case 163:
            case 164:
            case 165:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Only 162 may repeat.
     */
    @Override
    protected boolean isRepeatable(int type) {
        boolean result = false;
        switch (type) {
            case 162:
                result = true;
                break;
        }
        return result;
    }

    /**
     * All eight relay types map to one shared key; any other type gets null.
     */
    @Override
    protected String getKey(int type) {
        String result = null;
        switch (type) {
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 176:
            case 177:
                result = "voip_request";
                break;
        }
        return result;
    }
}
