/*
 * Adapts the shared signal-id cache to camera relay signals by giving each numeric signal type its
 * rules. Types 161 and 163 are one-shot, 162 and 164 are final, every type is tracked, and no type
 * is repeatable.
 */
package com.zalnolio.framework.camera.relay;

import com.zalnolio.framework.cache.SignalIdCache;

class CameraRelayCache extends SignalIdCache {

    public CameraRelayCache(String userId) {
        super(userId);
    }

    @Override
    protected String getTag() {
        return "[Camera Relay cache]";
    }

    @Override
    protected boolean isOneShot(int type) {
        switch (type) {
        case 161:
        case 163:
            return true;
        default:
            return false;
        }
    }

    @Override
    protected String getKey(int type) {
        String key = null;
        switch (type) {
        case 161:
        case 162:
        case 176:
        case 177:
            key = "camera_request";
            break;
        case 163:
        case 164:
            key = "camera_status_notify";
            break;
        default:
            break;
        }
        return key;
    }

    @Override
    protected boolean isRepeatable(int type) {
        return false;
    }

    @Override
    protected boolean isTracked(int type) {
        return true;
    }

    @Override
    protected boolean isFinalType(int type) {
        switch (type) {
        case 162:
        case 164:
            return true;
        default:
            ;
        }
        return false;
    }

}
