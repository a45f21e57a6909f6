package com.zalnolio.framework.desktop2;

import com.zalnolio.framework.protocol.LoginResults.LoginResult;
import com.zalnolio.protobuf.dp.DataProtos;

import java.util.List;

/**
 * 桌面视图对讲客户端。
 */
public interface DesktopClient {

    /**
     * 连接回调。
     */
    interface DesktopClientListener {

        /**
         * 结果。
         */
        enum ResultCode {

            /**
             * 成功。
             */
            SUCCESS,

            /**
             * 失败。
             */
            FAILED,

            /**
             * 超时。
             */
            TIMEOUT,

        }

        /**
         * 连接成功。
         */
        void onConnected();

        /**
         * 连接断开。
         */
        void onDisconnected();

        /**
         * 开始重连。
         */
        void onReconnecting();

        /**
         * 流开始。
         */
        void onStreamStart();

        /**
         * 流停止。
         */
        void onStreamStop();

        /**
         * 暂停活跃时的回调。
         */
        void onPaused();

        /**
         * 恢复活跃时的回调。
         */
        void onResumed();

        /**
         * 收到语音数据。
         *
         * @param data 语音数据。
         * @param len  数据长度。
         */
        void onDataReceived(byte[] data, int len);

        /**
         * 重传超时。
         *
         * @param signalId 信令ID。
         * @param seq      Seq。
         */
        void onTimeout(int signalId, long seq);

        /**
         * 收到文字数据。
         *
         * @param strText   数据。
         * @param strCallId 操作对象。
         */
        void onTextReceived(String strText, String strCallId);

        /**
         * 静音。
         *
         * @param mute ture=静音。
         */
        void onMuteChanged(boolean mute);

        /**
         * 暂停。
         *
         * @param isPaused true=暂停。
         */
        void onPauseChanged(boolean isPaused);

        /**
         * 登录结果回调。
         *
         * @param result   结果。
         * @param tryCount 尝试次数。
         */
        void onLoginResult(String result, int tryCount, String error, String host, String port, int vendor);

        /**
         * 状态改变回调。
         *
         * @param result 状态。
         */
        void onStatusChanged(ResultCode result);

        /**
         * 回调登录结果。
         *
         * @param loginResult 登录结果。
         */
        public void onProtocolEvent(LoginResult loginResult);

        /**
         * 回调文字消息。
         *
         * @param strPeerSession session。
         * @param strPeerName    name。
         * @param key            key。
         * @param vendor         vendor。
         */
        void onMessage(String strPeerSession, String strPeerName, int key, int vendor);

        /**
         * 收到邀请。
         */
        void onInviteReceived(int callId, List<Integer> participants, int activeParticipants, int isGroupcall, String setlock, String keyPrivateGraffitiApply, String extra);

        /**
         * 收到被邀请信息。
         */
        void onCallerInfo(int callId, List<Integer> participants, int keyResolution, int keyOperatePerson, int serverIp, byte[] serverPort, int key, int avType, int mr, String cards);

        /**
         * 收到了失败码。
         */
        void onErrorCode(int code);

        /**
         * 连接质量报告。
         *
         * @param packetLoss 丢包率。
         * @param battery    电量。
         * @param mr         mr。
         * @param imi        imi。
         */
        void onLatencyReport(int packetLoss, int battery, int mr, long imi);

        /**
         * 发送数据回调。
         *
         * @param index       index。
         * @param wh          wh。
         * @param passTimeAll passTimeAll。
         * @param passTime    passTime。
         */
        void onFrameInfo(int index, int wh, int passTimeAll, int passTime);

        /**
         * 收到状态信息。
         *
         * @param memoryFree                内存。
         * @param memoryTotal               总内存。
         * @param batteryChargingStatusCode 电池状态。
         * @param batteryStatus             电池电量。
         * @param wifiStatus                wifi状态。
         * @param mobileStatus              moble状态。
         * @param key                       key。
         */
        void onMediaStatus(int memoryFree, int memoryTotal, int batteryChargingStatusCode, int batteryStatus, int wifiStatus, int mobileStatus, int key, int cor, int lightStatus, int cpu);

        /**
         * 接收命令回调。
         *
         * @param signalId signalId。
         */
        void onCommandReceived(int signalId);

        /**
         * 发送命令回调。
         *
         * @param signalId signalId。
         */
        void onCommandSent(int signalId);

        /**
         * 命令失败回调。
         *
         * @param signalId 命令id。
         */
        void onCommandFailed(int signalId);

        /**
         * 命令成功回调。
         *
         * @param signalId 命令id。
         */
        void onCommandAck(int signalId);
    }

    /**
     * 创建数据请求包。
     *
     * @param signalID 请求信令。
     * @return 数据请求包。
     */
    DataProtos.DataProtocol createRequest(int signalID);

    /**
     * 创建数据响应包。
     *
     * @param signalID 响应信令。
     * @return 数据响应包。
     */
    DataProtos.DataProtocol createResponse(int signalID);

    /**
     * 开始登录。
     */
    void startSession(String account, int vendor, String host, String port);

    /**
     * 发送CallerInfo。
     *
     * @param callerSession session。
     * @param diu           diu。
     * @param calleeSession calleeSession。
     * @param namem         namem。
     * @param type          type。
     * @param from          from。
     * @param token         token。
     */
    void sendCallerInfo(int callerSession, String diu, String calleeSession, String namem, String type, String from, int code, String token, String deviceId, String deviceModel, String osVersion, String appVersion);

    /**
     * 发送MediaConfig.
     *
     * @param mediaType              media type。
     * @param uriP2p                 uriP2p。
     * @param mode                   mode。
     * @param tokens                 token。
     * @param tcpRequestTimeout      tcpRequestTimeout。
     * @param tcpResponseTimeout     tcpResponseTimeout。
     * @param tcpIdleConnectInterval tcpIdleConnectInterval。
     * @param tcpIdleNetWorkTimeout  tcpIdleNetWorkTimeout。
     * @param calleePhone            calleePhone。
     * @param tcpKeepAliveInterval   tcpKeepAliveInterval。
     * @param fps                    fps。
     * @param firsize                firsize。
     * @param initsize               initsize。
     * @param quality                quality。
     * @param pollingInterval        pollingInterval。
     * @param qos                    qos。
     * @param mtu                    mtu。
     * @param mtv                    mtv。
     * @param broadCastType          broadCastType。
     */
    void sendMediaConfig(int mediaType, List<Integer> uriP2p, int mode, int tokens, byte[] tcpRequestTimeout, int tcpResponseTimeout, int tcpIdleConnectInterval, int tcpIdleNetWorkTimeout, String calleePhone, int tcpKeepAliveInterval, int fps, int firsize, int initsize, int quality, int pollingInterval, int qos, int mtu, int mtv, int broadCastType);

    /**
     * 发送CalleeInfo。
     *
     * @param callerSession session。
     * @param diu           diu。
     * @param calleeSession calleeSession。
     * @param namem         namem。
     * @param type          type。
     * @param from          from。
     * @param token         token。
     */
    void sendCalleeInfo(int callerSession, String diu, String calleeSession, String namem, String type, String from, int code, String token, String deviceId, String deviceModel, String osVersion, String appVersion);

    /**
     * Sends a conference invitation listing the participant IDs. The listener receives invites
     * through onInviteReceived.
     */
    void sendConferenceInvite(int callerSession, List<Integer> participants, String dects, String setlock, int videoDefinition, String keyGroupPosition, int isGroupCall, int type, int keyPrivateGraffitiApply, int keyGraffitiBoard);

    /**
     * 开始流。
     */
    void startMedia();

    /**
     * 停止流。
     */
    void stopMedia();

    /**
     * 上报网络状况。
     *
     * @param seq             序列号。
     * @param connectivity    轮询时间间隔。
     * @param rtt             延迟。
     * @param connectivityTtl 带宽。
     */
    void reportLatency(int seq, int connectivity, int rtt, long connectivityTtl);

    /**
     * 连接服务器。
     *
     * @param strIp   服务器IP。
     * @param strPort 服务器端口。
     */
    void connect(String strIp, int strPort);

    /**
     * 重发请求。
     *
     * @param signalID 请求信令号。
     */
    void resendRequest(int signalID);

    /**
     * 取消请求。
     *
     * @param signalID 请求信令号。
     */
    void cancelRequest(int signalID);

    /**
     * 移除请求。
     *
     * @param signalID 信令号。
     */
    void removeRequest(int signalID);

    /**
     * 判断是否空闲。
     */
    boolean isIdle();

    /**
     * 释放资源。
     */
    void release();

    /**
     * 发送数据。
     *
     * @param strData  文字。
     * @param iSession session。
     */
    void sendData(byte[] strData, int iSession);

    /**
     * 发送数据。
     */
    void sendPacket(DataProtos.DataProtocol packet);

    /**
     * 注册回调。
     *
     * @param l listener。
     */
    void setListener(DesktopClientListener l);

    /**
     * 添加超时信息。
     *
     * @param signalId 信令。
     * @param seq      seq。
     */
    void scheduleTimeout(int signalId, long seq);

    /**
     * 设置为Idle。
     *
     * @param bIsIdle true。
     */
    void setPaused(boolean bIsIdle);

    /**
     * 从DataProtocol创建包。
     */
    public DataProtos.DataProtocol buildPacket(boolean isSending);

    /**
     * 断开连接。
     */
    void disconnect();

}
