/*
 * Specialises the shared filter for camera relay protocols. Only type 161 is cached, and every
 * type is filterable. Guid checks are loosened for chosen types, both when no service is running
 * and in the normal check, and all other types fall back to the base filter's rules.
 */
package com.zalnolio.framework.camera.relay;

import android.text.TextUtils;

import com.zalnolio.framework.cache.BaseFilter;
import com.zalnolio.framework.cache.SignalIdCache;
import com.zalnolio.protobuf.camera.CameraSignalProtos.CameraSignalProtocol;

public class CameraSignalFilter extends BaseFilter<CameraSignalProtocol> {

    @Override
    protected String getTag() {
        return "[camera_filter]";
    }

    public CameraSignalFilter(SignalIdCache cache,
            ServiceStateCallback callback) {
        super(cache, callback);
    }

    @Override
    protected boolean isCacheType(int type) {
        switch (type) {
        case 161:
            return true;
        default:
            break;
        }
        return false;
    }

    @Override
    protected boolean isFilterable(int type) {
        return true;
    }

    @Override
    protected boolean onNoService(int type, String guid,
            CameraSignalProtocol data) {
        // With no service, 161 and 163 must pass the guid check, 176 passes when its guid is
        // empty, and other types take the base no-service rule. These calls use super.checkGuid
        // directly, so the exceptions in the override below do not apply here.
        boolean accepted = true;
        switch (type) {
        case 161:
        case 163:
            // guid匹配
            accepted = super.checkGuid(type, guid, data);
            break;
        case 176:
            // guid匹配或者为空
            if (!TextUtils.isEmpty(guid)) {
                // 不为空，guid必须匹配
                accepted = super.checkGuid(type, guid, data);
            }
            break;
        default:
            accepted = super.onNoService(type, guid, data);
            break;
        }
        return accepted;
    }

    @Override
    protected boolean checkGuid(int type, String guid, CameraSignalProtocol data) {
        boolean accepted = true;
        switch (type) {
        case 176:
        case 177:
            // 不验证guid
            break;
        case 163:
            int notifyType = data.getDataInt();
            // A 163 whose data value is 1 while connecting is accepted with an empty guid, but a
            // guid that is present is still checked. Any other 163 takes the base check.
            if (notifyType == 1
                    && isConnecting()) {
                if (!TextUtils.isEmpty(guid)) {
                    accepted = super.checkGuid(type, guid, data);
                }
                break;
            }
            accepted = super.checkGuid(type, guid, data);
            break;
        default:
            accepted = super.checkGuid(type, guid, data);
            break;
        }
        return accepted;
    }
}
