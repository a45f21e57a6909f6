/*
 * Defines the callbacks a signalling session reports through: the outer interface receives online
 * state, relay and signal payloads, commands and messages, and setListener installs a
 * SessionCallback that gets login results, channel status, data and peer presence. The enums pair
 * each outcome or status with a numeric code and a text.
 */
package com.zalnolio.framework.signal;

public interface SignalListener {
    interface SessionCallback {
        // 登录状态回调
        void onLoginResult(LoginResult result);

        // 终端网络状况回调
        void onStatusChanged(ChannelStatus status);

        // 返回data
        void onData(short type, byte[] data);

        // 对端在线状态回调
        void onPeerEvent(String user, String data, boolean isOnline);

        void onAlreadyStart();
    }

    /**
     * Codes run from 0 to 3, with SUCCESS as 1 rather than 0.
     */
    enum LoginResult {
        FAILED(0, "Failed to login."),
        SUCCESS(1, "Login Success."),
        APP_VALIDATION_FAILED(2, "Application validation failed."),
        ACCESS_TOKEN_INVALID(3, "Access token invalid.");

        private int code;
        private String description;

        LoginResult(int code, String description) {
            this.code = code;
            this.description = description;
        }
    }

    enum ServiceAction {
        START, STOP
    }

    /**
     * Failures to connect or to obtain a certificate or token are negative, -3 to -1, while
     * KICK_OFF, OFFSITE_LOGIN and DISCONNECTED take 0 to 2.
     */
    enum ChannelStatus {
        OBTAIN_CERT_FAILED(-3, "Failed to obtain certificate"), OBTAIN_ACCESS_TOKEN_FAILED(-2,
                "Failed to obtain AccessToken"), CONNECT_FAILED(-1, "Failed to connect server"), KICK_OFF(
                        0,
                        "Kick off"), OFFSITE_LOGIN(
                                1,
                                "Off-site login"), DISCONNECTED(2,
                                        "Status exception Server Disconnected");

        private int type;
        private String description;

        ChannelStatus(int type, String description) {
            this.type = type;
            this.description = description;
        }
    }

    void onOnlineChanged(boolean isOnline);

    void setListener(SessionCallback callback);

    void onRelayData(String fromId, short relayType, byte[] data, boolean isSelf);

    void onSessionState(boolean isOnline);

    void onSignalData(short type, byte[] data);

    void onCommandReceived(short command);

    void onMessage(String from, String message);
}
