/*
 * Specialises the base signal filter for VoIP relay packets: only type 160 is cached, every type
 * is filterable, and guid checks are relaxed for some types. It also keeps an extra id that clear
 * resets.
 */
package com.zalnolio.framework.voip.relay;

import android.text.TextUtils;

import com.zalnolio.framework.cache.BaseFilter;
import com.zalnolio.framework.cache.SignalIdCache;
import com.zalnolio.protobuf.voip.VoipSignalProtos;

public class VoipProtocolFilter extends BaseFilter<VoipSignalProtos.VoipProtocol> {

    private String id;

    public VoipProtocolFilter(SignalIdCache cache, ServiceStateCallback callback) {
        super(cache, callback);
    }

    @Override
    protected String getTag() {
        return "[voip_filter]";
    }

    /**
     * Resets id after the base state, so a cleared filter keeps no id from the previous session.
     */
    @Override
    public void clear() {
        super.clear();
        this.id = "";
    }

    @Override
    protected boolean isCacheType(int type) {
        boolean result = false;
        switch (type) {
            case 160:
                result = true;
                break;
        }
        return result;
    }

    @Override
    protected boolean isFilterable(int type) {
        return true;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 160 must pass the base guid check, and 176 passes outright with an empty guid.
     * super.checkGuid is called rather than this class's override, so 176 with a guid gets the
     * base check here even though checkGuid below accepts it.
     */
    @Override
    protected boolean onNoService(int type, String guid, VoipSignalProtos.VoipProtocol item) {
        boolean result = false;
        switch (type) {
            case 160:
                result = super.checkGuid(type, guid, item);
                break;
            case 176:
                if (TextUtils.isEmpty(guid)) {
                    result = true;
                } else {
                    result = super.checkGuid(type, guid, item);
                }
                break;
            default:
                result = super.onNoService(type, guid, item);
                break;
        }
        return result;
    }

    /**
     * 165, 176 and 177 are accepted whatever the guid; all other types get the base check.
     */
    @Override
    protected boolean checkGuid(int type, String guid, VoipSignalProtos.VoipProtocol item) {
        boolean result = false;
        switch (type) {
            case 165:
            case 176:
            case 177:
                result = true;
                break;
            default:
                result = super.checkGuid(type, guid, item);
                break;
        }
        return result;
    }
}
