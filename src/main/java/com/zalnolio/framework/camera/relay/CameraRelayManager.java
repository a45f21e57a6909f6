/*
 * Carries camera relay signalling between the app and an observer channel that it gets from the
 * settings provider. Incoming bytes with the matching protocol id are parsed in signalListener,
 * passed through CameraSignalFilter in SignalReceiver.dispatch, and turned into RelayListener
 * callbacks. Outgoing calls go through SignalSender, which asks a builder bound to the same filter
 * for each CameraSignalProtocol and hands it to sendProtocol with an ack flag. Session, local and
 * remote ids and guids live in the filter, so incoming checks and outgoing building both see them.
 * release removes the observer and nulls every collaborator, so no other method may be called
 * after it.
 */
package com.zalnolio.framework.camera.relay;

import android.text.TextUtils;

import com.zalnolio.framework.camera.signal.CameraEnums.CallMode;
import com.zalnolio.framework.camera.signal.CameraEnums.ConnectType;
import com.zalnolio.framework.camera.signal.CameraEnums.DisconnectReason;
import com.zalnolio.framework.camera.signal.CameraEnums.RespondResult;
import com.zalnolio.framework.observer.ObserverDispatcher;
import com.zalnolio.framework.settings.SettingsProvider;
import com.zalnolio.framework.cache.BaseFilter;
import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.framework.utils.RelayUtils;
import com.zalnolio.protobuf.camera.CameraSignalProtos.CameraRequest;
import com.zalnolio.protobuf.camera.CameraSignalProtos.CameraRequestRespond;
import com.zalnolio.protobuf.camera.CameraSignalProtos.CameraServer;
import com.zalnolio.protobuf.camera.CameraSignalProtos.CameraSignalProtocol;
import com.zalnolio.protobuf.camera.CameraSignalProtos.CameraUserInfo;
import com.google.protobuf.InvalidProtocolBufferException;

public class CameraRelayManager {

    /**
     * Stored by setUserFindListener and called from shouldConsume when the filter matches a find.
     * If it is null, a match is still consumed but not reported.
     */
    private UserFindListener userFindListener;

    /**
     * The constructor replaces this default. Only channel messages with this id are parsed, and
     * every outgoing message is sent under it.
     */
    private short protocolId = 0x88f;
    /**
     * Holds the session id, local and remote ids and guids, and decides which incoming signals are
     * accepted. The outgoing builder is bound to this same instance.
     */
    private CameraSignalFilter signalFilter;
    private SignalReceiver signalReceiver;
    private SignalSender signalSender;
    /**
     * May be null. Each callback in dispatch checks for null first.
     */
    private RelayListener relayListener;
    /**
     * The channel comes from the settings provider. It is null after release, and then
     * sendProtocol sends nothing and setUserFindListener starts no find.
     */
    private ObserverDispatcher signalChannel;
    /**
     * Read at every profile send for the OS, SDK, account and user values. release sets it to
     * null.
     */
    private SettingsProvider sessionInfo;

    /**
     * The constructor registers this observer on the channel and release removes it.
     */
    private ObserverDispatcher.ObserverListener signalListener = new ObserverDispatcher.ObserverListener() {
        @Override
        public boolean onProtocolReceived(int protocolId, byte[] buffer) {
            // Returns true only when the id matches and the buffer parses. A parse failure prints
            // the stack trace and leaves the message unconsumed. A signal that parses but is
            // rejected by the filter still counts as consumed.
            boolean consumed = false;
            if (protocolId == CameraRelayManager.this.protocolId) {
                try {
                    CameraSignalProtocol protocol = CameraSignalProtocol
                            .parseFrom(buffer);
                    signalReceiver.dispatch(protocol);
                    consumed = true;
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
            return consumed;
        }

        @Override
        public boolean shouldConsume(String findId, String sessionId,
                boolean isP2P) {
            // Claims a find result only when the filter matches both the find id and the session
            // id. The listener then gets the session id as its userId and isP2P as its online
            // flag.
            boolean consumed = false;
            if (signalFilter.matchUser(findId, sessionId)) {
                Logd("RequestManager find user <" + "findId=" + findId
                        + ",userId=" + sessionId
                        + ",online=" + isP2P + ">");
                consumed = true;
                if (userFindListener != null) {
                    userFindListener.onUserFound(sessionId, isP2P);
                }
            }
            return consumed;
        }
    };

    private void Logd(String msg) {
        LogUtil.D("[Relay Camera]" + msg);
    }

    private void Loge(String msg) {
        LogUtil.E("[Relay Camera]" + msg);
    }

    /**
     * 查找远端用户，结果通过listener回调
     */
    public void setUserFindListener(String remoteId, UserFindListener listener) {
        userFindListener = listener;
        // A find starts only while a channel exists, but the listener is stored either way. The
        // new find id is set in the filter before notifyEvent, so that shouldConsume can match the
        // reply against it.
        if (signalChannel != null) {
            String findId = RelayUtils.createFindId();
            signalFilter.setFindId(findId);
            signalChannel.notifyEvent(findId, remoteId);
        }
    }

    /**
     * Camera中继信号监听接口
     * 
     */
    public interface RelayListener {
        /**
         * 收到连接请求
         * 
         * @param remoteGuid
         *            请求发起人的设备ID
         * @param remoteId
         *            请求发起人的账号ID
         * @param sessionId
         *            请求发起人的sessionId
         * @param callId
         *            请求发起人的callId
         * @param connectType
         *            连接类型
         * @param isForce
         *            是否强制使用该类型连接
         * @param callMode
         *            连线模式
         * @param ipv4
         *            ipv4
         * @param ipv6
         *            ipv6
         * @param port
         *            端口
         * @param sslport
         *            ssl端口
         */
        void onConnectRequest(String remoteGuid, String remoteId,
                String sessionId, String callId, ConnectType connectType,
                boolean isForce, CallMode callMode, String ipv4, String ipv6,
                int port, int sslport);

        /**
         * 连接请求的应答
         * 
         * @param sessionId
         *            用户会话ID
         * @param callId
         *            callId
         * @param remoteGuid
         *            用户设备ID
         * @param result
         *            应答结果
         */
        void onRespond(String sessionId, String callId, String remoteGuid,
                RespondResult result);

        /**
         * 连线过程中状态发生变更通知
         * 
         * @param remoteGuid
         *            发送通知人的设备ID
         * @param remoteId
         *            发送通知人的账号ID
         * @param sessionId
         *            发送通知人的sessionId
         * @param notifyType
         *            状态类型
         */
        void onStatusNotify(String remoteGuid, String remoteId,
                String sessionId, DisconnectReason notifyType);

        /**
         * camera状态变化通知
         * 
         * @param notifyType
         *            状态类型
         */
        void onCameraStatusNotify(DisconnectReason notifyType);

        /**
         * 接收发送者发来的UserInfo
         * 
         * @param sessionId
         *            发送者的sessionId
         * @param callId
         *            发送者的callId
         * @param remoteId
         *            发送者的账号ID
         * @param remoteGuid
         *            发送者的设备ID
         * @param osType
         *            操作系统类型
         * @param sdkVersionCode
         *            sdk版本号
         * @param sdkVersion
         *            sdk版本名
         * @param osVersion
         *            操作系统版本
         * @param accountId
         *            发至者的账号ID
         * @param userName
         *            发送者的用户名
         * @param accountKey
         *            发送者的用户密钥
         */
        void onUserInfo(String sessionId, String callId, String remoteId,
                String remoteGuid, int osType, int sdkVersionCode,
                String sdkVersion, String osVersion, String accountId,
                String userName, String accountKey);

        /**
         * 接收发送者的userInfo相应
         * 
         * @param remoteGuid
         *            参与连线主体设备ID
         * @param osType
         *            操作系统类型
         * @param sdkVersionCode
         *            sdk版本号
         * @param sdkVersionName
         *            sdk版本名
         * @param osVerion
         *            操作系统版本
         * @param accountId
         *            参与连线主体账号ID
         * @param userName
         *            参与连线主体用户名
         * @param accountKey
         *            参与连线主体密钥
         */
        void onUserInfoReply(String remoteGuid, int osType, int sdkVersionCode,
                String sdkVersionName, String osVerion, String accountId,
                String userName, String accountKey);
    }

    /**
     * Receives the result of a find started by setUserFindListener. userId carries the session id
     * from the match.
     */
    public interface UserFindListener {
        void onUserFound(String userId, boolean online);
    }

    public CameraRelayManager(short protocolId, RelayListener listener,
            SettingsProvider sessionInfo, BaseFilter.ServiceStateCallback callback) {
        // Order matters here. The channel is read from the settings first. SignalSender is built
        // after signalFilter because its builder captures the filter. The observer is registered
        // last, once the filter, sender and receiver it uses are all assigned.
        this.protocolId = protocolId;
        this.sessionInfo = sessionInfo;
        this.relayListener = listener;
        signalChannel = sessionInfo.getMediaSettings();
        // The relay cache is built with an empty user id. The local guid and account id are copied
        // into the filter once, here.
        signalFilter = new CameraSignalFilter(new CameraRelayCache(""), callback);
        signalFilter.setLocalGuid(sessionInfo.getGuid());
        signalFilter.setLocalId(sessionInfo.getAccountId());
        signalSender = new SignalSender();
        signalReceiver = new SignalReceiver();
        signalChannel.addObserver(signalListener);
    }

    /**
     * 释放资源
     */
    public void release() {
        // The observer is removed first, so incoming signals stop before the receiver and filter
        // fields are nulled. stop then clears the filter while it still exists.
        signalChannel.removeObserver(signalListener);
        signalChannel = null;
        stop();
        signalFilter = null;
        signalSender = null;
        signalReceiver = null;
        sessionInfo = null;
    }

    /**
     * 获得sessionId
     * 
     * @return sessionId
     */
    public String getOrCreateSessionId() {
        // Creates the session id lazily. A null or empty id in the filter is replaced by a new
        // one, which is stored back, so later calls and the builder find it there.
        String sessionId = signalFilter.getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = RelayUtils.createSessionId();
            signalFilter.setSessionId(sessionId);
        }
        return sessionId;
    }

    /**
     * 设置sessionId
     * 
     * @param sessionId
     *            会话ID
     */
    public void setSessionId(String sessionId) {
        Logd("set sessionId " + sessionId);
        // Overwrites any id that getOrCreateSessionId created. Passing null or empty leaves the
        // next getOrCreateSessionId call to generate a new one.
        signalFilter.setSessionId(sessionId);
    }

    public void stop() {
        // Only clears the filter's state. The observer stays registered, so signals keep arriving
        // and are judged against the cleared filter.
        signalFilter.clear();
    }

    /**
     * 设置连线用户账号
     * 
     * @param remoteId
     *            远端用户账号
     */
    public void setRemoteId(String remoteId) {
        // Remote id and guid are kept in the filter, not in this class, so the filter's checks of
        // incoming signals see the same values.
        signalFilter.setRemoteId(remoteId);
    }

    /**
     * 获得连线用户账号
     * 
     * @return remoteId
     */
    public String getRemoteId() {
        return signalFilter.getRemoteId();
    }

    /**
     * 设置连线用户设备
     * 
     * @param remoteGuid
     *            远端用户设备
     */
    public void setRemoteGuid(String remoteGuid) {
        signalFilter.setRemoteGuid(remoteGuid);
    }

    /**
     * 获得连线用户设备ID
     * 
     * @return remoteGuid
     */
    public String getRemoteGuid() {
        return signalFilter.getRemoteGuid();
    }

    /**
     * 发送连接请求
     * 
     * @param connectType
     *            连接类型
     * @param callMode
     *            连接模式
     * @param isForce
     *            是否强制使用此连线方式
     * @param ipv4
     *            ipv4地址
     * @param ipv6
     *            ipv6地址
     * @param port
     *            端口
     * @param sslport
     *            ssl端口
     */
    public void sendConnectRequest(ConnectType connectType, CallMode callMode,
            boolean isForce, String ipv4, String ipv6, int port, int sslport) {
        signalSender.sendConnectRequest(connectType, callMode, isForce, ipv4,
                ipv6, port, sslport);
    }

    /**
     * 发送连接请求的应答
     * 
     * @param sessionId
     *            本次连线会话ID
     * @param remoteId
     *            远端用户ID
     * @param callId
     *            本次原始呼叫id
     * @param remoteGuid
     *            远端设备ID
     * @param result
     *            应答结果
     */
    public void sendResult(String sessionId, String remoteId, String callId,
            String remoteGuid, RespondResult result) {
        // The sender gets the values in the order remoteId, sessionId, callId, remoteGuid, not in
        // this method's parameter order. The enum is split into its numeric result and its
        // description.
        signalSender.sendResult(remoteId, sessionId, callId, remoteGuid,
                result.getResult(), result.getDescription());
    }

    /**
     * 发送普通回答
     * 
     * @param result
     *            回答的结果
     */
    public void sendSimpleCommand(RespondResult result) {
        // The enum is flattened to its numeric result and description before the builder's respond
        // message is built.
        signalSender.sendSimpleCommand(result.getResult(),
                result.getDescription());
    }

    /**
     * 发送UserInfo
     */
    public void sendUserInfo() {
        // Every field is read from the settings at call time. getAccount() must return non-null,
        // or reading accountKey throws.
        signalSender.sendCameraInfo(sessionInfo.getOsType(),
                sessionInfo.getSdkVersionCode(), sessionInfo.getSdkVersion(),
                sessionInfo.getOsVersion(), sessionInfo.getAccountId(),
                sessionInfo.getUserName(),
                sessionInfo.getAccount().accountKey);
    }

    public void sendUserInfoRequest() {
        // Sends the same local profile as sendUserInfo, but built by the builder's callee variant.
        // The ack flag comes from the type that was built.
        signalSender.sendCameraStatus(sessionInfo.getOsType(),
                sessionInfo.getSdkVersionCode(), sessionInfo.getSdkVersion(),
                sessionInfo.getOsVersion(), sessionInfo.getAccountId(),
                sessionInfo.getUserName(),
                sessionInfo.getAccount().accountKey);
    }

    public void sendUserInfoWithIds(String sessionId, String peerId) {
        // sessionId and peerId fill the sender's remoteGuid and remoteId slots, followed by the
        // local profile from the settings.
        signalSender.sendCameraRequest(sessionId, peerId,
                sessionInfo.getOsType(),
                sessionInfo.getSdkVersionCode(), sessionInfo.getSdkVersion(),
                sessionInfo.getOsVersion(), sessionInfo.getAccountId(),
                sessionInfo.getUserName(),
                sessionInfo.getAccount().accountKey);
    }

    /**
     * 发送用户状态变更通知
     */
    public void sendClientStatus(String sessionId, String peerId,
            String battery) {
        // callId is always sent empty. battery is passed through as text along with the local
        // profile.
        signalSender.sendUserStatus(sessionId, peerId, "", battery,
                sessionInfo.getOsType(), sessionInfo.getSdkVersionCode(),
                sessionInfo.getSdkVersion(), sessionInfo.getOsVersion(),
                sessionInfo.getAccountId(), sessionInfo.getUserName(),
                sessionInfo.getAccount().accountKey);
    }

    /**
     * 发送通知信号
     * 
     * @param notifyType
     *            通知类型
     */
    public void sendCameraStatusNotify(DisconnectReason notifyType) {
        signalSender.sendCameraStatusNotify(notifyType);
    }

    /**
     * 发送信号
     * 
     * @param sessionId
     *            sessionId
     * @param peerId
     *            对端ID
     * @param callId
     *            callId
     * @param notifyType
     *            通知类型
     */
    public void sendStatusNotify(String sessionId, String peerId,
            String callId, DisconnectReason notifyType) {
        signalSender.sendStatusNotify(sessionId, peerId, callId, notifyType);
    }

    public void sendNotify(DisconnectReason notifyType) {
        // Uses the builder's camera-id-change message, while sendCameraStatusNotify uses the
        // pause-status message. Both carry only the reason's numeric type.
        signalSender.sendNotify(notifyType);
    }

    /**
     * 发送信令
     * 
     * @param protocol
     *            CameraSignalProtocol信令
     * @param ack
     *            是否需要ack
     */
    private void sendProtocol(CameraSignalProtocol protocol, boolean ack) {
        // Sends nothing when the channel is null, for example after release. The from and to ids
        // are read back from the built protocol, so routing follows what the builder put in it.
        if (signalChannel != null) {
            signalChannel.sendMessage(protocolId, protocol.toByteArray(),
                    protocol.getFromId(), protocol.getToId(), ack);
        }
    }

    /**
     * Maps a wire ordinal to an enum constant by its position. Out-of-range values give null: for
     * an array of three constants, index 2 gives the third one, and 3 or -1 give null. dispatch
     * treats null as a discard.
     */
    private static <T> T valueAt(T[] values, int index) {
        return index >= 0 && index < values.length ? values[index] : null;
    }

    /**
     * Types 163 and 164 are sent without ack, and any other type with one. sendConnectRequest
     * ignores this rule and picks ack by connect type.
     */
    private boolean shouldAck(int cmd) {
        boolean ack = true;
        switch (cmd) {
        case 163:
        case 164:
            ack = false;
            break;
        default:
            break;
        }
        return ack;
    }

    /**
     * Camera中继信号发送器
     * 
     */
    private class SignalSender {

        /**
         * Builder from the signal package, bound to the shared filter. Each send method asks it
         * for a finished protocol and then forwards that protocol.
         */
        private com.zalnolio.framework.camera.signal.SignalSender protocolBuilder;

        SignalSender() {
            protocolBuilder = new com.zalnolio.framework.camera.signal.SignalSender(
                    signalFilter);
        }

        private void sendToChannel(CameraSignalProtocol protocol, boolean ack) {
            // The type is logged in hex before sending. For example, type 161 appears as 0xa1 and
            // 176 as 0xb0.
            Logd("camera relay sendProtoBuf = 0x"
                    + Integer.toHexString(protocol.getType()));
            sendProtocol(protocol, ack);
        }

        /**
         * 发送连接请求
         * 
         * @param connectType
         *            连接类型
         * @param callMode
         *            连接模式
         * @param isForce
         *            是否强制使用此连线方式
         * @param ipv4
         *            ipv4地址
         * @param ipv6
         *            ipv6地址
         * @param port
         *            端口
         * @param sslport
         *            ssl端口
         */
        public void sendConnectRequest(ConnectType connectType, CallMode callMode,
                boolean isForce, String ipv4, String ipv6, int port, int sslport) {
            // The enums are sent as their numeric values: getValue for the connect type and
            // getMode for the call mode.
            CameraSignalProtocol protocol = protocolBuilder.sendLoginRequest(
                    connectType.getValue(), callMode.getMode(), isForce, ipv4,
                    ipv6, port, sslport);
            // Ack is requested only for ConnectType.NORMAL. Any other connect type is sent without
            // ack, whatever the built type is.
            sendToChannel(protocol,connectType == ConnectType.NORMAL);
        }

        /**
         * 发送用户信息
         * 
         * @param osType
         *            操作系统类型
         * @param sdkVersionCode
         *            sdk版本号
         * @param sdkVersionName
         *            sdk版本名
         * @param osVerion
         *            操作系统版本
         * @param accountId
         *            参与连线主体账号ID
         * @param userName
         *            参与连线主体用户名
         * @param accountKey
         *            参与连线主体密钥
         */
        public void sendCameraInfo(int osType, int sdkVersionCode,
                String sdkVersionName, String osVerion, String accountId,
                String userName, String accountKey) {
            CameraSignalProtocol protocol = protocolBuilder.sendUserInfoLogin(
                    osType, sdkVersionCode, sdkVersionName, osVerion, accountId,
                    userName, accountKey);
            sendToChannel(protocol, shouldAck(protocol.getType()));
        }

        /**
         * 发送用户信息
         * 
         * @param osType
         *            操作系统类型
         * @param sdkVersionCode
         *            sdk版本号
         * @param sdkVersionName
         *            sdk版本名
         * @param osVerion
         *            操作系统版本
         * @param accountId
         *            参与连线主体账号ID
         * @param userName
         *            参与连线主体用户名
         * @param accountKey
         *            参与连线主体密钥
         */
        public void sendCameraStatus(int osType, int sdkVersionCode,
                String sdkVersionName, String osVerion, String accountId,
                String userName, String accountKey) {
            // The ack flag is worked out from the built protocol's type, not from the method. So
            // if this builder returns type 163 or 164, that message goes out without ack.
            CameraSignalProtocol protocol = protocolBuilder.sendUserInfoCallee(
                    osType, sdkVersionCode, sdkVersionName, osVerion, accountId,
                    userName, accountKey);
            sendToChannel(protocol, shouldAck(protocol.getType()));
        }
        
        /**
         * 通告呼叫对端信息
         * 
         * @param remoteGuid
         *            呼叫对端设备ID
         * @param remoteId
         *            呼叫对端账号ID
         * @param osType
         *            本端操作系统类型
         * @param sdkVersionCode
         *            本端sdk版本号
         * @param sdkVersionName
         *            本端sdk版本名
         * @param osVersion
         *            本端操作系统版本
         * @param myAccountId
         *            本端账号
         * @param myUserName
         *            本端用户名
         * @param myAccountKey
         *            本端账号密钥
         */
        public void sendCameraRequest(String remoteGuid, String remoteId, int osType,
                int sdkVersionCode, String sdkVersionName, String osVersion,
                String myAccountId, String myUserName, String myAccountKey) {
            CameraSignalProtocol protocol = protocolBuilder.sendCallerInfo(
                    remoteGuid, remoteId, osType, sdkVersionCode,
                    sdkVersionName, osVersion, myAccountId, myUserName,
                    myAccountKey);
            sendToChannel(protocol, shouldAck(protocol.getType()));
        }

        /**
         * 发送用户状态变更通知
         * 
         * @param sessionId
         *            远端会话Id
         * @param peerId
         *            远端用户ID
         * @param callId
         *            原始呼叫id
         * @param battery
         *            电量
         * @param osType
         *            本端操作系统类型
         * @param sdkVersionCode
         *            本端sdk版本号
         * @param sdkVersionName
         *            本端sdk版本名
         * @param osVersion
         *            本端操作系统版本
         * @param myAccountId
         *            本端账号
         * @param myUserName
         *            本端用户名
         * @param myAccountKey
         *            本端账号密钥
         */
        public void sendUserStatus(String sessionId, String peerId, String callId,
                String battery, int osType, int sdkVersionCode,
                String sdkVersionName, String osVersion, String myAccountId,
                String myUserName, String myAccountKey) {
            // The sender's sessionId and peerId slots are filled in order by the caller's
            // sessionId and peerId. battery rides in the same message as the profile.
            CameraSignalProtocol protocol = protocolBuilder.sendCalleeInfo(
                    sessionId, peerId, callId, battery, osType, sdkVersionCode,
                    sdkVersionName, osVersion, myAccountId, myUserName,
                    myAccountKey);
            sendToChannel(protocol, shouldAck(protocol.getType()));
        }

        /**
         * 发送普通的回答
         * 
         * @param result
         *            结果
         * @param resultDescription
         *            结果描述
         */
        public void sendSimpleCommand(int result, String resultDescription) {
            CameraSignalProtocol protocol = protocolBuilder.sendRespond(result,
                    resultDescription);
            sendToChannel(protocol, shouldAck(protocol.getType()));
        }
        
        /**
         * 发送对连线请求的应答
         * 
         * @param callerId
         *            原始呼叫用户ID
         * @param callerGuid
         *            原始呼叫用户设备ID
         * @param calleeId
         *            请求者（目标）用户ID
         * @param calleeGuid
         *            应答者（本端）设备ID
         * @param result
         *            应答结果
         * @param resultDescription
         *            结果描述
         */
        public void sendResult(String callerId, String callerGuid, String calleeId,
                String calleeGuid, int result, String resultDescription) {
            CameraSignalProtocol protocol = protocolBuilder.sendRespondToPeer(
                    callerId, callerGuid, calleeId, calleeGuid, result,
                    resultDescription);
            sendToChannel(protocol, shouldAck(protocol.getType()));
        }

        /**
         * 发送通知信号
         * 
         * @param notifyType
         *            通知类型
         */
        public void sendCameraStatusNotify(DisconnectReason notifyType) {
            // The builder receives only notifyType.getType(). The full enum appears only in the
            // log line.
            CameraSignalProtocol protocol = protocolBuilder.sendPauseStatus(notifyType.getType());
            Logd("camera relay sendCameraStatusNofitySignal , notifyType = "
                    + notifyType);
            sendToChannel(protocol, shouldAck(protocol.getType()));
        }

        /**
         * 发送信号
         * 
         * @param sessionId
         *            sessionId
         * @param peerId
         *            对端ID
         * @param callId
         *            callId
         * @param notifyType
         *            通知类型
         */
        public void sendStatusNotify(String sessionId, String peerId, String callId,
                DisconnectReason notifyType) {
            CameraSignalProtocol protocol = protocolBuilder
                    .sendDefinitionChange(sessionId, peerId, callId,
                            notifyType.getType());
            sendToChannel(protocol, shouldAck(protocol.getType()));
        }
        
        public void sendNotify(DisconnectReason notifyType) {
            CameraSignalProtocol proto = protocolBuilder
                    .sendCameraIdChange(notifyType.getType());
            sendToChannel(proto, shouldAck(proto.getType()));
        }

    }

    /**
     * Camera中继信号接收器
     * 
     */
    public class SignalReceiver {

        public void dispatch(CameraSignalProtocol protocol) {
            // Each incoming signal goes to the filter before its payload is read. The filter gets
            // the session id, from and to ids, guids, call id, type and the whole protocol, and a
            // rejected signal is only logged.
            int head = protocol.getType();
            Logd("camera signal protocol -> 0x" + Integer.toHexString(head));
            String callId = protocol.getId();
            String sessionId = protocol.getSessionId();
            String fromId = protocol.getFromId();
            String toId = protocol.getToId();
            String fromGuid = protocol.getFromGuid();
            String toGuid = protocol.getToGuid();
            // handleRequest takes toGuid before fromGuid. Keep this order if the filter's
            // signature changes.
            boolean accept = signalFilter.handleRequest(sessionId, fromId, toId,
                    toGuid, fromGuid, callId, head, protocol);
            if (!accept) {
                Loge("signal discard");
                return;
            }
            // Accepted types 161 to 164, 176 and 177 become callbacks, as long as their payload
            // values map to enum constants and a listener is set. Any other accepted type is
            // ignored.
            switch (head) {
            case 161:
                CameraRequest connectRequest = protocol.getRequest();
                int connectType = connectRequest.getType();
                int callMode = connectRequest.getMode();
                boolean isForce = connectRequest.getIsForce();
                CameraServer cameraServer = connectRequest.getServer();
                String ipv4Address = cameraServer.getIpv4Address();
                String ipv6Address = cameraServer.getIpv6Address();
                int port = cameraServer.getPort();
                int sslPort = cameraServer.getSslPort();
                // Both ordinals must map to constants. If either is out of range, the request is
                // logged and dropped without a callback, even though the filter already accepted
                // it.
                ConnectType connectTypeValue = valueAt(ConnectType.values(),
                        connectType);
                CallMode callModeValue = valueAt(CallMode.values(), callMode);
                if (connectTypeValue == null || callModeValue == null) {
                    Loge("signal discard");
                    break;
                }
                if (relayListener != null) {
                    relayListener.onConnectRequest(fromGuid, fromId, sessionId,
                            callId, connectTypeValue,
                            isForce, callModeValue, ipv4Address,
                            ipv6Address, port, sslPort);
                }
                break;
            case 162:
                // A 162 reply reaches onRespond with fromGuid as the remote guid. Only the numeric
                // result decides the RespondResult.
                CameraRequestRespond repond = protocol.getRequestRespond();
                int result = repond.getResult();
                repond.getDescription();
                RespondResult respondResult = valueAt(RespondResult.values(),
                        result);
                if (respondResult == null) {
                    Loge("signal discard");
                    break;
                }
                if (relayListener != null) {
                    relayListener.onRespond(sessionId, callId, fromGuid,
                            respondResult);
                }
                break;
            case 163:
                // 163 and 164 carry their reason in the integer data field. 163 reports it with
                // the sender's guid, id and session id, while 164 passes only the reason to
                // onCameraStatusNotify.
                int notifyType = protocol.getDataInt();
                DisconnectReason notifyReason = valueAt(
                        DisconnectReason.values(), notifyType);
                if (notifyReason == null) {
                    Loge("signal discard");
                    break;
                }
                if (relayListener != null) {
                    relayListener.onStatusNotify(fromGuid, fromId, sessionId,
                            notifyReason);
                }
                break;
            case 164:
                int disconnectType = protocol.getDataInt();
                DisconnectReason disconnectReason = valueAt(
                        DisconnectReason.values(), disconnectType);
                if (disconnectReason == null) {
                    Loge("signal discard");
                    break;
                }
                if (relayListener != null) {
                    relayListener
                            .onCameraStatusNotify(disconnectReason);
                }
                break;
            case 176:
                // A 176 message reports the sender's profile together with the session id, call
                // id, from id and from guid taken from the header.
                CameraUserInfo calleeInfo = protocol.getUserInfo();
                int osType = calleeInfo.getOsType();
                int sdkVersionCode = calleeInfo.getSdkVersionCode();
                String sdkVersionName = calleeInfo.getSdkVersion();
                String osVersion = calleeInfo.getOsVersion();
                String accountId = calleeInfo.getAccountId();
                String userName = calleeInfo.getUserName();
                String accountKey = calleeInfo.getAccountKey();
                if (relayListener != null) {
                    relayListener.onUserInfo(sessionId, callId, fromId,
                            fromGuid, osType, sdkVersionCode,
                            sdkVersionName, osVersion, accountId, userName,
                            accountKey);
                }
                break;
            case 177:
                // A 177 message reports the profile with the header's toGuid as the device id, not
                // fromGuid. No session or call id is passed on.
                CameraUserInfo callerInfo = protocol.getUserInfo();
                int osType1 = callerInfo.getOsType();
                int sdkVersionCode1 = callerInfo.getSdkVersionCode();
                String sdkVersionName1 = callerInfo.getSdkVersion();
                String osVersion1 = callerInfo.getOsVersion();
                String accountId1 = callerInfo.getAccountId();
                String userName1 = callerInfo.getUserName();
                String accountKey1 = callerInfo.getAccountKey();
                if (relayListener != null) {
                    relayListener.onUserInfoReply(toGuid, osType1,
                            sdkVersionCode1, sdkVersionName1,
                            osVersion1, accountId1, userName1, accountKey1);
                }
                break;
            default:
                break;
            }
        }
    }

}
