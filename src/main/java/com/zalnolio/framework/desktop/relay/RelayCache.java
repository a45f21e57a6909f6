/*
 * Sets the base id cache's per-type policy for desktop relay signals: 161 and 163 are one-shot,
 * 162 and 164 final, 165 and 166 untracked, and no type repeatable.
 */
package com.zalnolio.framework.desktop.relay;

import com.zalnolio.framework.cache.SignalIdCache;

class RelayCache extends SignalIdCache {

	RelayCache(String remoteGUID) {
		super(remoteGUID);
	}

	@Override
	protected String getTag() {
		return "[Desktop Relay cache]";
	}

	@Override
	protected boolean isOneShot(int signalType) {
		switch (signalType) {
		case 161: {
			return true;
		}
		case 163: {
			return true;
		}
		}
		return false;
	}

	@Override
	protected boolean isTracked(int signalType) {
		switch (signalType) {
		case 165:
		case 166:
			return false;
		}
		return true;
	}

	@Override
	protected boolean isFinalType(int signalType) {
		switch (signalType) {
		case 164:
		case 162: {
			return true;
		}
		}
		return false;
	}

	/**
	 * Types 161 to 164, 176 and 177 share the key "desktop_request"; every other type, such as 165
	 * to 167, gets a null key.
	 */
	@Override
	protected String getKey(int signalType) {
		switch (signalType) {
		case 176:
		case 177:
		case 161:
		case 163:
		case 164:
		case 162:
			return "desktop_request";
		}
		return null;
	}

	@Override
	protected boolean isRepeatable(int signalType) {
		return false;
	}

}
