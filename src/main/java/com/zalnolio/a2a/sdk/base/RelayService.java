package com.zalnolio.a2a.sdk.base;

/**
 * The app's own messages (JSON text) to another user through the signal server.
 */
public interface RelayService extends Releasable {

    interface RelayListener {
        void onReceiveCustomData(String customData);

        void onSendCustomDataTimeout(String customData);

        void onUserOffline();
    }

    void setRelayListener(RelayListener listener);

    void sendRelayCustomData(String toId, String json);
}
