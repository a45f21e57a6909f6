package com.zalnolio.a2a.sdk.base;

import com.zalnolio.framework.graphic.constants.KeyEventCode;

/**
 * Remote desktop between two users: one asks for help and sees and controls the other's screen,
 * or offers help the other way round.
 */
public interface DesktopService extends Releasable {

    enum DesktopRequestMode {
        ASK_HELP, OFFER_HELP
    }

    enum DesktopQualityLevel {
        LT_LEVEL, SD_LEVEL, HD_LEVEL
    }

    interface DesktopListener {

        enum DesktopEventMode {
            NONSUPPORT, APP, SERVICE
        }

        enum DesktopRequestFailed {
            DESKTOP_FAILED, DESKTOP_HTTP_FAILED, DESKTOP_REQUEST_TIMEOUT, DESKTOP_CONNECT_SERVER_FAILED,
            DESKTOP_LOGIN_FAILED, DESKTOP_INIT_FAILED, DESKTOP_NOT_IDLE, DESKTOP_CANNOT_REQUEST_SELF,
            DESKTOP_REMOTE_USER_OFFLINE, DESKTOP_REMOTE_USER_RESPOND_TIMEOUT, DESKTOP_REMOTE_USER_BUSY,
            DESKTOP_REMOTE_USER_BUILD_FAILED, DESKTOP_REMOTE_USER_REJECT
        }

        void onRequestAuth(UserData caller, DesktopRequestMode requestMode);

        void onForceRequest(UserData caller, DesktopRequestMode requestMode);

        void onRespondTimeout();

        void onRequestSuccess(DesktopEventMode mode);

        void onRequestFailed(DesktopRequestFailed failed);

        void onExit();

        void onDisconnected();
    }

    interface GraffitiOperationCallback {
        void onCompleted(boolean on, boolean success);
    }

    interface GraphicStatusCallback {
        void onPausedStatus(boolean paused);
    }

    interface IGraffitiProperties {
    }

    void setDesktopListener(DesktopListener listener);

    void setUserAuthInterface(UserAuthInterface authInterface);

    void startRequest(String remoteId, DesktopRequestMode requestMode, boolean force);

    void stopRequest();

    boolean isStart();

    boolean isIdle();

    boolean isConnecting();

    boolean isInService();

    void acceptRequest();

    void rejectRequest();

    void pauseLocalDesktop();

    void resumeLocalDesktop();

    boolean localDesktopPaused();

    DesktopQualityLevel getLocalDesktopQuality();

    void setLocalDesktopQuality(DesktopQualityLevel qualityLevel);

    void setRemoteDesktopQuality(DesktopQualityLevel qualityLevel);

    void toggleGraffiti(boolean enable, GraffitiOperationCallback callback);

    void setGraffitiProperties(IGraffitiProperties properties);

    void setDesktopView(DesktopView desktopView);

    void keyEvent(KeyEventCode keyCode);

    void setGraphicStatusCallback(GraphicStatusCallback callback);
}
