package com.zalnolio.a2a.sdk.base;

/**
 * Camera between two users: one side sees the other's camera, or both see each other.
 */
public interface CameraService extends Releasable {

    enum CameraServiceMode {
        UNIDIRECTION, BIDIRECTION, VIDEO_CALL
    }

    enum CameraQualityLevel {
        LT_LEVEL, SD_LEVEL, HD_LEVEL
    }

    interface ToggleCameraCallback {
        void onToggle(boolean success);
    }

    interface CameraListener {

        enum CameraRequestFailed {
            CAMERA_FAILED, CAMERA_HTTP_FAILED, CAMERA_REQUEST_TIMEOUT, CAMERA_CONNECT_SERVER_FAILED,
            CAMERA_LOGIN_FAILED, CAMERA_INIT_FAILED, CAMERA_NOT_IDLE, CAMERA_CANNOT_REQUEST_SELF,
            CAMERA_REMOTE_USER_OFFLINE, CAMERA_REMOTE_RESPOND_TIMEOUT, CAMERA_REMOTE_BUSY,
            CAMERA_REMOTE_BUILD_FAILED, CAMERA_REMOTE_REJECT, CAMERA_REMOTE_INIT_FAILED,
            CAMERA_REMOTE_USER_AUTH_NOT_PASSED, CAMERA_VOIP_ALREADY_STARTED
        }

        void onRequestAuth(UserData caller, CameraServiceMode serviceMode);

        void onForceRequest(UserData caller, CameraServiceMode serviceMode);

        void onRespondTimeout();

        void onRequestSuccess();

        void onRequestFailed(CameraRequestFailed failed);

        void onExit();

        void onDisconnected();
    }

    void setCameraListener(CameraListener listener);

    void setUserAuthInterface(UserAuthInterface authInterface);

    void startRequest(String remoteId, CameraServiceMode serviceMode, boolean force);

    void stopRequest();

    boolean isStart();

    boolean isIdle();

    boolean isConnecting();

    boolean isInService();

    CameraServiceMode getCameraServiceMode();

    void acceptRequest();

    void rejectRequest();

    void pauseLocalCamera();

    void resumeLocalCamera();

    boolean localCameraPaused();

    CameraQualityLevel getLocalCameraQuality();

    void setLocalCameraQuality(CameraQualityLevel qualityLevel);

    void setRemoteCameraQuality(CameraQualityLevel qualityLevel);

    void toggleLocalCamera(ToggleCameraCallback callback);

    void toggelRemoteCamera();

    void setLocalCameraView(CameraView view);

    void setRemoteCameraView(CameraView view);
}
