package com.zalnolio.a2a.sdk.base;

/**
 * Voice call between two users.
 */
public interface VoipService extends Releasable {

    interface VoipListener {

        enum VoipRequestFailed {
            VOIP_FAILED, VOIP_PERMISSION_UNGRANTED, VOIP_NOT_STOP, VOIP_CANNOT_REQUEST_SELF,
            VOIP_REMOTE_USER_OFFLINE, VOIP_REMOTE_BUSY, VOIP_REMOTE_RESPOND_TIMEOUT, VOIP_REMOTE_REJECT,
            VOIP_REMOTE_FAILED, VOIP_REMOTE_USER_AUTH_NOT_PASSED
        }

        void onRequestAuth(UserData caller);

        void onForceRequest(UserData caller);

        void onRespondTimeout();

        void onRequestSuccess();

        void onRequestFailed(VoipRequestFailed failed);

        void onRemoteClosed();

        void onDisconnected();

        void onCompleteClosed();
    }

    void setVoiceListener(VoipListener listener);

    void setUserAuthInterface(UserAuthInterface userAuth);

    void startVoip(String remoteId, boolean forceRequest);

    void stopVoip();

    boolean isStart();

    boolean isMute();

    void setMute(boolean mute);

    void acceptRequest();

    void rejectRequest();
}
