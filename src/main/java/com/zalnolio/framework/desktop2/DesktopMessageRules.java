/*
 * Classifies integer signal IDs for the SignalIdCache base by answering its per-signal hooks:
 * whether a signal is tracked, one-shot, repeatable or final, and which string key it shares with
 * related signals. For example, signals 1 and 2 both map to "caller_login", with 1 one-shot and 2
 * final. Signals 7 and 20 have a key but are neither one-shot nor final.
 */
package com.zalnolio.framework.desktop2;

import com.zalnolio.framework.cache.SignalIdCache;

/**
 * 桌面请求响应关联规则。
 */
class DesktopMessageRules extends SignalIdCache {

    public DesktopMessageRules(String name) {
        super(name);
    }

    @Override
    protected String getTag() {
        return "[Desktop cache]";
    }

    @Override
    protected boolean isTracked(int signalID) {
        // Nine IDs are excluded here; every other value, including unknown or negative IDs, counts
        // as tracked.
        switch (signalID) {
            case 5:
            case 9:
            case 16:
            case 23:
            case 24:
            case 25:
            case 32:
            case 33:
            case 187:
                return false;
            default:
                return true;
        }
    }

    @Override
    protected boolean isOneShot(int signalID) {
        // All six one-shot IDs also have a key in getKey, each paired with a later signal.
        switch (signalID) {
            case 1:
            case 3:
            case 6:
            case 17:
            case 19:
            case 48:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean isRepeatable(int signalID) {
        return false;
    }

    @Override
    protected boolean isFinalType(int signalID) {
        // An ID absent from this list gets false, even when it shares a key with a final signal.
        switch (signalID) {
            case 2:
            case 4:
            case 8:
            case 18:
            case 768:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected String getKey(int signalID) {
        // Groups related signals under one key. For example, 6, 7 and 8 all return "sdp_info". Any
        // ID outside these cases returns null.
        switch (signalID) {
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
            case 48:
            case 768:
                return "toggle_graffiti";
            default:
                return null;
        }
    }

}
