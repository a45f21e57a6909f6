/*
 * Supplies the camera-specific rules that the SignalIdCache base class asks for, keyed by integer
 * message type: a log tag, which types are tracked, which share a cache key, and which are flagged
 * one-shot, final or repeatable.
 */
package com.zalnolio.framework.camera.cache;

import com.zalnolio.framework.cache.SignalIdCache;

/**
 * Signal id cache settings for camera messages.
 *
 */
class CameraCacheConfig extends SignalIdCache {

    public CameraCacheConfig(String keyPrefix) {
        super(keyPrefix);
    }

    @Override
    protected String getTag() {
        return "[Camera cache]";
    }


    /**
     * Each one-shot type is the lowest code of one key group in getKey, such as 6 for "sdp_info".
     */
    @Override
    protected boolean isOneShot(int type) {
        switch (type) {
            case 1:
            case 3:
            case 6:
            case 17:
            case 19:
            case 21:
                return true;
        }
        return false;
    }

    @Override
    protected String getKey(int type) {
        // Related codes share one key, so 6, 7 and 8 all give "sdp_info"; any unlisted type
        // returns null.
        switch (type) {

            case 1:
            case 2:
                return "caller_login";
            case 3:
            case 4:
                return "callee_login";
            case 6:
            case 7:
            case 8:
                return "sdp_info";
            case 17:
            case 18:
                return "pause_status";
            case 19:
            case 20:
                return "change_definition";
            case 21:
            case 22:
                return "change_camera_id";
        }
        return null;
    }

    @Override
    protected boolean isTracked(int type) {
        // Starts at true, so every type outside the list, including unknown codes, counts as
        // tracked.
        boolean tracked = true;
        switch (type) {
            case 5:
            case 9:
            case 16:
            case 23:
            case 24:
            case 25:
                tracked = false;

        }
        return tracked;
    }

    @Override
    protected boolean isFinalType(int type) {
        // Each final type is the highest code of a key group; type 7 is neither one-shot nor
        // final.
        boolean is = false;
        switch (type) {
            case 2:
            case 4:
            case 8:
            case 18:
            case 20:
            case 22:
                is = true;
        }
        return is;
    }

    @Override
    protected boolean isRepeatable(int type) {
        return false;
    }
}
