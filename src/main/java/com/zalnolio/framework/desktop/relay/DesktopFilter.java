/*
 * Adjusts the base signal filter for desktop relay messages: every type is filterable, only 161
 * and 163 are cache types, and two overrides loosen the base GUID check for some types. The base
 * class calls onNoService and checkGuid. In checkGuid, 176 and 177 always pass, and a 165 whose
 * data_int is 1 passes without a session id while isConnecting() is true. All other cases fall
 * through to the base check.
 */
package com.zalnolio.framework.desktop.relay;

import android.text.TextUtils;

import com.zalnolio.framework.cache.BaseFilter;
import com.zalnolio.framework.cache.SignalIdCache;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos.DesktopSignalProtocol;

public class DesktopFilter extends
		BaseFilter<DesktopSignalProtocol> {

	public DesktopFilter(SignalIdCache cache, ServiceStateCallback callback) {
		super(cache, callback);
	}

	@Override
	protected String getTag() {
		return "[desktop_filter]";
	}

	@Override
	protected boolean isCacheType(int type) {
		switch (type) {
			case 161: 
				return true;
			case 163:
				return true;
		}
		return false;
	}

	@Override
	protected boolean isFilterable(int type) {
		return true;
	}

	/**
	 * Types 161 and 165, and type 176 with a session id, call the base checkGuid directly.
	 * The override below is therefore skipped on these paths. Type 176 without a session id always
	 * passes.
	 */
	@Override
	protected boolean onNoService(int type, String sessionId, DesktopSignalProtocol protocol) {
		switch (type) {
		case 161:
		case 165:
			return super.checkGuid(type, sessionId, protocol);
		case 176:
			if (TextUtils.isEmpty(sessionId)) {
				return true;
			} else {
				return super.checkGuid(type,sessionId,protocol);
			}
		default:
			return super.onNoService(type, sessionId, protocol);
		}
	}

	@Override
	protected boolean checkGuid(int type, String sessionId, DesktopSignalProtocol protocol) {
		switch (type) {
		case 165:
			int dataInt = protocol.getDataInt();
			// Example: a 165 reaching this override with data_int 1, while connecting and with an
			// empty session id, returns true; with data_int 0, or with a non-empty session id, it
			// goes to the base check instead.
			if (dataInt == 1) {
				if (isConnecting()) {
					if (TextUtils.isEmpty(sessionId)) {
						return true;
					} else {
						return super.checkGuid(type,sessionId,protocol);
					}
				} else {
					return super.checkGuid(type,sessionId,protocol);
				}
			} else {
				return super.checkGuid(type,sessionId,protocol);
			}
		case 176:
		case 177:
			return true;
		default:
			return super.checkGuid(type,sessionId,protocol);
		}
	}

}
