/*
 * Declares the VoIP engine API: session identity checks, stop state, mute and speaker control,
 * release and exit, peer connection and id accessors. It also declares the EngineListener
 * callbacks, the VoipError values passed to onError and the CallRole values.
 */
package com.zalnolio.framework.voip;

import com.zalnolio.framework.model.AccountInfo;
import com.zalnolio.framework.model.DeviceInfo2;
import com.zalnolio.framework.model.SystemInfo;

public interface VoipEngine {
    /**
     * 是否是当前会话
     *
     * @param uuid      会话Id
     * @param accountId 帐号Id
     */
    boolean isCurrentSession(String uuid, String accountId);

    /**
     * Voip是否处于停止（空闲）状态
     */
    boolean isStopped();

    boolean isMute();

    void setMute(boolean mute);

    void setSpeakerOn(boolean mute);

    /**
     * 释放Voip engine
     */
    void release();

    void exit();

    /**
     * 连接对方
     *
     * @param remoteId  对方ID
     * @param sessionId 会话ID
     */
    void connectPeer(String remoteId, String sessionId, boolean exitOnCompletion);

    String getLocalId();

    String getRemoteId();

    /**
     * Callbacks reported back by an engine; onIncomingCall is the only one that returns a value, a
     * boolean answer from the listener.
     */
    interface EngineListener {
        boolean onIncomingCall(SystemInfo sys, AccountInfo account,
                               DeviceInfo2 device);

        void onEngineReady();

        void onCallStarted(SystemInfo sys, AccountInfo account);

        void onCallEnded(SystemInfo sys, AccountInfo account);

        void onDisconnected();

        void onError(VoipError error);

        void onCompleteClosed();

        enum VoipError {
            VOIP_CONNECT_TIMEOUT /*媒体通道请求超时*/,
            VOIP_INIT_FAILED /*VoIP底层初始化失败*/,
            VOIP_PERMISSION_UNGRANTED /*录音权限未取得*/,
            VOIP_FAILED /*Voip连接失败*/,
            VOIP_CONNECT_SUCCESSED /*连接成功*/,
            VOIP_NOT_STOP,
            VOIP_CANNOT_REQUEST_SELF /*不能向自己发起请求*/,
            VOIP_REMOTE_USER_OFFLINE /*对方已离线*/,
            VOIP_HTTP_GET_ICESERVER_FAILED /*获取服务器信息失败*/,
            VOIP_REMOTE_BUSY /*对方忙*/,
            VOIP_REMOTE_RESPOND_TIMEOUT /*对方无应答*/,
            VOIP_REMOTE_REJECT /*对方拒绝*/,
            VOIP_REMOTE_INIT_FAILED /*对方初始化失败*/,
            VOIP_REMOTE_EXCEPTION /*对方异常*/,
            VOIP_RESPOND_TIMEOUT /*发起方超时,无应答*/,
            VOIP_REMOTE_USER_AUTH_NOT_PASSED /*对方认证未通过*/
        }

    }

    /**
     * Three roles, with UNKNOWN alongside CALLER and CALLEE.
     */
    enum CallRole {
        CALLER, CALLEE, UNKNOWN
    }
}
