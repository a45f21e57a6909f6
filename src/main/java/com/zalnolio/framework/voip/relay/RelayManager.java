/*
 * Carries VoIP signalling over a relay transport taken from the settings provider. Inbound
 * payloads of protocolType are parsed as VoipProtocol, checked by a VoipProtocolFilter holding the
 * session, remote, local and find ids, and dispatched by SignalHandler to the RelayListener.
 * Outbound calls go to SignalSender, which builds packets with a VoipPacketBuilder sharing that
 * filter and sends them with the same protocolType. The constructor adds the observer and release
 * removes it; every other method belongs between the two.
 */
package com.zalnolio.framework.voip.relay;

import com.zalnolio.framework.cache.BaseFilter;
import com.zalnolio.framework.settings.SettingsProvider;
import com.zalnolio.framework.observer.ObserverDispatcher;
import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.framework.utils.RelayUtils;
import com.zalnolio.framework.voip.message.VoipPacketBuilder;
import com.zalnolio.protobuf.voip.VoipSignalProtos;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

/**
 * 中继服务处理对象
 */
public class RelayManager {
    /**
     * 中继信令监听器
     */
    private RelayListener relayListener;
    /**
     * 用户在线监听器
     */
    private UserPresenceListener presenceListener;
    /**
     * 设置提供者对象
     */
    private SettingsProvider config;
    /**
     * 传输对象
     */
    private ObserverDispatcher transport;
    /**
     * 信令发送器
     */
    private SignalSender sender;
    /**
     * 信令过滤器
     */
    private VoipProtocolFilter filter;
    /**
     * 信令处理器
     */
    private SignalHandler handler;
    /**
     * 信令传输协议类型
     */
    private short protocolType = 207;

    /**
     * 传输过程监听对象
     */
    private ObserverDispatcher.ObserverListener signalListener = new ObserverDispatcher.ObserverListener() {

        // Returns true only after the handler has run on a packet of protocolType that parsed; a
        // parse failure prints the stack trace and returns false, as does any other type.
        @Override
        public boolean onProtocolReceived(int type, byte[] data) {
            boolean result = false;
            if (type == protocolType) {
                try {
                    VoipSignalProtos.VoipProtocol packet = VoipSignalProtos.VoipProtocol.parseFrom(data);
                    handler.handleProtocol(packet);
                    result = true;
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        // Answers a lookup only when filter.matchUser accepts the pair, which the log labels as
        // find id and user id, then tells the presence listener whether the user exists. If no
        // presence listener has been set, the match is still claimed by returning true.
        @Override
        public boolean shouldConsume(String proxyId, String userId, boolean isExist) {
            boolean result = false;
            if (filter.matchUser(proxyId, userId)) {
                Logd("RequestManager find user <findId=" + proxyId + ",userId=" + userId
                        + ",online=" + isExist + ">");
                if (presenceListener != null) {
                    presenceListener.onUserFound(userId, isExist);
                }
                result = true;
            }
            return result;
        }
    };

    /**
     * The settings provider supplies the transport and the filter's local guid and account id, so
     * config must be non-null. The observer is added last, so inbound packets only arrive once the
     * filter, sender and handler exist.
     */
    public RelayManager(short type, RelayListener listener,
                        SettingsProvider config, BaseFilter.ServiceStateCallback callback) {
        this.protocolType = type;
        this.relayListener = listener;
        this.config = config;
        this.transport = config.getMediaSettings();
        // Each manager gets its own new VoipRelayCache instance.
        this.filter = new VoipProtocolFilter(new VoipRelayCache(""), callback);
        this.filter.setLocalGuid(config.getServerAddress());
        this.filter.setLocalId(config.getAccountId());
        this.sender = new SignalSender(filter, transport);
        this.handler = new SignalHandler();
        this.transport.addObserver(signalListener);
    }

    private void Logd(String msg) {
        LogUtil.D("[Relay Voip]" + msg);
    }

    private void Loge(String msg) {
        LogUtil.E("[Relay Voip]" + msg);
    }

    /**
     * 释放relay对象
     */
    public void release() {
        transport.removeObserver(signalListener);
        this.transport = null;
        if (filter != null) {
            filter.clear();
        }
        this.filter = null;
        this.sender = null;
        this.handler = null;
        this.config = null;
    }

    /**
     * The filter stores the session id; the packet builder holds this same filter object.
     */
    public void setSessionId(String sessionId) {
        Logd("set sessionId " + sessionId);
        filter.setSessionId(sessionId);
    }

    /**
     * VoipProtocolFilter.clear clears the base filter state and then resets the filter's own id.
     */
    public void resetSession() {
        Logd("clearSessionId");
        filter.clear();
    }

    public void setRemoteId(String remoteId) {
        filter.setRemoteId(remoteId);
    }

    public String getRemoteId() {
        return filter.getRemoteId();
    }

    /**
     * Returns the filter's remote guid, the same field setLocalId writes; the constructor sets a
     * separate local guid from the server address.
     */
    public String getLocalId() {
        return filter.getRemoteGuid();
    }

    public void setLocalId(String accountId) {
        filter.setRemoteGuid(accountId);
    }

    /**
     * 在中继服务器查找用户,结果通过listener回调
     *
     * @param toAccountId 要查找的帐号ID
     */
    public void register(String toAccountId, UserPresenceListener listener) {
        // Every call makes a fresh find id with RelayUtils.generateId and stores it in the filter
        // before sending. It also replaces the presence listener, so a reply is reported to
        // whichever listener the latest call set.
        this.presenceListener = listener;
        String findId = RelayUtils.generateId();
        filter.setFindId(findId);
        sender.sendRegistration(findId, toAccountId);
    }

    /**
     * 发送邀请请求
     */
    public void sendRequest(int serviceType, boolean p2p, String findId, String userId, List<String> server, String offer) {
        // Passes all arguments unchanged to the sender, which builds a request packet and
        // dispatches it only if a transport is set.
        sender.sendRequest(serviceType, p2p, findId, userId, server, offer);
    }

    /**
     * 发送邀请请求回复
     */
    public void sendRespond(int serviceType, int result, String description, String answer) {
        // Answers an invitation; like every send, it is silently dropped when the sender has no
        // transport.
        sender.sendRespond(serviceType, result, description, answer);
    }

    public void sendCandidate(String toProxyGuid, String toGuid, String requestId, String id, int serviceType, int result, String description, String candidate) {
        sender.sendCandidate(toProxyGuid, toGuid, requestId, id, serviceType, result, description, candidate);
    }

    /**
     * 发送用户信息
     */
    public void sendUserInfo() {
        // All user fields are read from config at the moment of sending, so changes in the
        // provider show up in the next packet; getCredentials() must not return null.
        sender.sendUserInfo(config.getOsType(), config.getFrameRate(),
                config.getSdkVersion(), config.getOsVersion(),
                config.getAccountId(), config.getUserName(),
                config.getCredentials().accountKey);
    }

    /**
     * 发送用户信息
     */
    public void sendAuthInfo(String fromProxyGuid, String toGuid, String requestId, String type) {
        // Carries the same user fields as sendUserInfo, addressed with the given proxy guid,
        // target guid, request id and type.
        sender.sendAuthInfo(fromProxyGuid, toGuid, requestId, type,
                config.getOsType(), config.getFrameRate(),
                config.getSdkVersion(), config.getOsVersion(),
                config.getAccountId(), config.getUserName(),
                config.getCredentials().accountKey);
    }

    /**
     * 发送用户状态
     */
    public void sendUserStatus() {
        // Same config fields as sendUserInfo, but the packet comes from buildUserInfoAck.
        sender.sendUserStatus(config.getOsType(), config.getFrameRate(),
                config.getSdkVersion(), config.getOsVersion(),
                config.getAccountId(), config.getUserName(),
                config.getCredentials().accountKey);
    }

    /**
     * 发送媒体候选信息
     *
     * @param mLineIndex 索引号
     * @param sdp        媒体会话候选
     * @param sdpMid     媒体Id标志
     */
    public void sendMessage(int mLineIndex, String sdp, String sdpMid) {
        // The builder forms a candidate packet from the line index, candidate SDP and media id.
        sender.sendMessage(mLineIndex, sdp, sdpMid);
    }

    public void sendSignal(String fromProxyGuid, String toGuid, String requestId, String id) {
        // Built by buildCancel with explicit addressing ids, unlike sendCancel.
        sender.sendSignal(fromProxyGuid, toGuid, requestId, id);
    }

    public void sendCancel() {
        // Built by buildStatusReply and taking no arguments, so all addressing comes from the
        // builder.
        sender.sendCancel();
    }

    public void sendReject() {
        // Built by buildStatusQuery with no arguments, like sendCancel.
        sender.sendReject();
    }

    /**
     * 信令处理对象
     */
    private class SignalHandler {

        /**
         * All addressing fields are read from the packet first and handed to filter.handleRequest
         * together with the type and the packet. Only a packet the filter accepts is dispatched,
         * and an accepted type with no case below is dropped without a log line.
         */
        public void handleProtocol(VoipSignalProtos.VoipProtocol packet) {
            String sessionId = packet.getSessionId();
            int serviceType = packet.getType();
            String requestId = packet.getRequestId();
            String findId = packet.getId();
            String fromId = packet.getFromId();
            String toId = packet.getToId();
            String fromProxyGuid = packet.getFromGuid();
            String toGuid = packet.getToGuid();
            Logd("handleVoipProtocol =>" + fromProxyGuid + "/" + fromId
                    + "/" + toGuid);
            boolean isTracked = filter.handleRequest(sessionId, fromId, toId, toGuid,
                    fromProxyGuid, requestId, serviceType, packet);
            if (!isTracked) {
                Loge("signal discard");
            } else {
                switch (serviceType) {
                    // A VoipRequest's fields go to onRequest under the listener's names:
                    // forceAccept, remoteId, remotePassword, the server list and the offer SDP.
                    // With zero servers the list stays empty rather than null; with three it holds
                    // them in index order.
                    case 160:
                        VoipSignalProtos.VoipRequest request = packet.getVoipRequest();
                        int serviceType2 = request.getRequestType();
                        boolean p2p = request.getForceAccept();
                        String findId2 = request.getRemoteId();
                        String userId = request.getRemotePassword();
                        int iceSize = request.getVoipServersCount();
                        ArrayList<String> iceServers = new ArrayList<>();
                        if (iceSize > 0) {
                            for (int i = 0; i < iceSize; i++) {
                                iceServers.add(request.getVoipServers(i));
                            }
                        }
                        String offer = request.getOfferSdp();
                        if (relayListener != null) {
                            relayListener
                                    .onRequest(fromProxyGuid, fromId, sessionId,
                                            requestId, serviceType2,
                                            p2p, findId2, userId,
                                            iceServers, offer);
                        }
                        break;
                    // The respond's own type, result and answer SDP are passed along with the
                    // packet's sender, session and request ids.
                    case 161:
                        VoipSignalProtos.VoipRequestRespond respond = packet
                                .getVoipRequestRespond();
                        int serviceType3 = respond.getType();
                        int result = respond.getResult();
                        String description = respond.getDescription();
                        String answer = respond.getAnswerSdp();
                        if (relayListener != null) {
                            relayListener
                                    .onResponse(fromProxyGuid, fromId, sessionId, requestId, serviceType3,
                                            result, answer);
                        }
                        break;
                    // The candidate's label becomes sdpMLineIndex and its id becomes sdpMid in
                    // onCandidate.
                    case 162:
                        VoipSignalProtos.VoipCandidate candidate = packet.getCandidate();
                        Logd("handleVoipCandidate candidate=>"
                                + candidate);
                        String candidate2 = candidate.getCandidate();
                        int id3 = candidate.getLabel();
                        String id5 = candidate.getId();
                        if (relayListener != null) {
                            relayListener.onCandidate(candidate2,
                                    id3, id5);
                        }
                        break;
                    // Types 163, 164 and 165 carry no payload that is read; 165 passes the
                    // packet's target guid to onRemoteHangup.
                    case 163:
                        if (relayListener != null) {
                            relayListener.onRemoteAccept();
                        }
                        break;
                    case 164:
                        if (relayListener != null) {
                            relayListener.onRemoteInitFailed();
                        }
                        break;
                    case 165:
                        if (relayListener != null) {
                            relayListener.onRemoteHangup(toGuid);
                        }
                        break;
                    // The packet's id, not its request id, fills the requestId position of
                    // onRemoteUserInfo, together with the sender, session and every VoipUserInfo
                    // field.
                    case 176:
                        VoipSignalProtos.VoipUserInfo rinfo = packet.getUserInfo();
                        int osType = rinfo.getOsType();
                        int sdkVersioncode = rinfo.getSdkVersionCode();
                        String sdkVersion = rinfo.getSdkVersion();
                        String osVersion = rinfo.getOsVersion();
                        String accountId = rinfo.getAccountId();
                        String userName = rinfo.getUserName();
                        String key = rinfo.getAccountKey();
                        if (relayListener != null) {
                            relayListener
                                    .onRemoteUserInfo(fromId, fromProxyGuid, sessionId, findId, osType,
                                            sdkVersioncode, sdkVersion,
                                            osVersion, accountId, userName,
                                            key);
                        }
                        break;
                    // Reads the same VoipUserInfo fields as 176 but addresses them only by the
                    // packet's target guid.
                    case 177:
                        VoipSignalProtos.VoipUserInfo cinfo = packet.getUserInfo();
                        int osType2 = cinfo.getOsType();
                        int sdkVersioncode2 = cinfo.getSdkVersionCode();
                        String sdkVersion2 = cinfo.getSdkVersion();
                        String osVersion2 = cinfo.getOsVersion();
                        String accountId2 = cinfo.getAccountId();
                        String userName2 = cinfo.getUserName();
                        String key2 = cinfo.getAccountKey();
                        if (relayListener != null) {
                            relayListener
                                    .onPeerInfo(toGuid, osType2, sdkVersioncode2,
                                            sdkVersion2, osVersion2, accountId2,
                                            userName2, key2);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 信令发送器
     */
    private class SignalSender {
        /**
         * The builder is constructed with the manager's filter object, the one setSessionId,
         * setRemoteId and register update.
         */
        private VoipPacketBuilder builder;
        /**
         * A copy of the transport reference taken at construction; release nulls the outer field,
         * not this one.
         */
        private ObserverDispatcher transport;

        public SignalSender(VoipProtocolFilter filter, ObserverDispatcher transport) {
            this.builder = new VoipPacketBuilder(filter);
            this.transport = transport;
        }

        /**
         * Uses notifyEvent instead of sendMessage: no VoipProtocol is built, and only the find id
         * and target account are passed on.
         */
        public void sendRegistration(String fromId, String toAccountID) {
            if (transport != null) {
                transport.notifyEvent(fromId, toAccountID);
            }
        }

        /**
         * Every outgoing packet uses the manager's protocolType, the same value onProtocolReceived
         * matches, and takes its from and to ids from the packet itself. Without a transport the
         * packet is dropped silently.
         */
        private void dispatch(VoipSignalProtos.VoipProtocol packet) {
            if (transport != null) {
                int serviceType = packet.getType();
                transport.sendMessage(protocolType, packet.toByteArray(),
                        packet.getFromId(), packet.getToId(),
                        isSendable(serviceType));
            }
        }

        /**
         * Returns true for every type, so sendMessage always receives true as its last argument.
         */
        private boolean isSendable(int serviceType) {
            return true;
        }

        public void sendRequest(int serviceType, boolean p2p, String findId, String userId, List<String> server, String offer) {
            VoipSignalProtos.VoipProtocol packet = builder.buildRequest(serviceType, p2p, findId, userId, server, offer);
            dispatch(packet);
        }

        public void sendRespond(int serviceType, int result, String description, String answer) {
            VoipSignalProtos.VoipProtocol packet = builder.buildRespond(serviceType, result, description, answer);
            dispatch(packet);
        }

        /**
         * Built by buildRespondWithIds from explicit addressing ids together with type, result,
         * description and candidate.
         */
        public void sendCandidate(String fromProxyGuid, String toGuid, String requestId, String id, int serviceType, int result, String description, String candidate) {
            VoipSignalProtos.VoipProtocol packet = builder.buildRespondWithIds(fromProxyGuid, toGuid, requestId, id, serviceType, result, description, candidate);
            dispatch(packet);
        }

        public void sendUserInfo(int osType, int sdkVersionCode, String sdkVersion, String osVersion, String accountId, String userName, String key) {
            VoipSignalProtos.VoipProtocol packet = builder.buildUserInfo(osType,
                    sdkVersionCode, sdkVersion, osVersion, accountId, userName,
                    key);
            dispatch(packet);
        }

        public void sendUserStatus(int osType, int sdkVersionCode, String sdkVersion, String osVersion, String accountId, String userName, String key) {
            VoipSignalProtos.VoipProtocol packet = builder.buildUserInfoAck(osType,
                    sdkVersionCode, sdkVersion, osVersion, accountId, userName,
                    key);
            dispatch(packet);
        }

        public void sendAuthInfo(String fromProxyGuid, String toGuid, String requestId, String type, int osType, int sdkVersionCode, String sdkVersion, String osVersion, String accountId, String userName, String key) {
            VoipSignalProtos.VoipProtocol packet = builder.buildUserInfoReport(fromProxyGuid, toGuid, requestId, type, osType, sdkVersionCode, sdkVersion, osVersion, accountId, userName, key);
            dispatch(packet);
        }

        public void sendMessage(int mLineIndex, String sdp, String sdpMid) {
            VoipSignalProtos.VoipProtocol packet = builder.buildCandidate(
                    mLineIndex, sdp, sdpMid);
            dispatch(packet);
        }

        public void sendSignal(String fromProxyGuid, String toGuid, String requestId, String type) {
            VoipSignalProtos.VoipProtocol packet = builder.buildCancel(fromProxyGuid, toGuid, requestId, type);
            dispatch(packet);
        }

        public void sendCancel() {
            VoipSignalProtos.VoipProtocol packet = builder.buildStatusReply();
            dispatch(packet);
        }

        public void sendReject() {
            VoipSignalProtos.VoipProtocol packet = builder.buildStatusQuery();
            dispatch(packet);
        }
    }

    /**
     * 用户在线监听器
     */
    public interface UserPresenceListener {
        /**
         * Called from shouldConsume with the user id and the online flag reported by the
         * transport, only when the filter matched the lookup.
         */
        void onUserFound(String userId, boolean isExist);
    }

    /**
     * 中继监听器
     */
    public interface RelayListener {
        /**
         * 请求信息回调
         *
         * @param fromProxyGuid guid
         * @param fromId        源
         * @param sessionId     会话ID
         * @param requestId     请求ID
         * @param requestType   请求类型
         * @param forceAccept   是否强制接受
         * @param remoteId      对方ID
         * @param remotePassword   对方帐号密钥
         * @param votipServers  服务器地址
         * @param offerSdp        媒体offer
         */
        void onRequest(String fromProxyGuid, String fromId, String sessionId, String requestId,
                       int requestType, boolean forceAccept, String remoteId,
                       String remotePassword, ArrayList<String> votipServers,
                       String offerSdp);

        /**
         * 请求返回方法
         *
         * @param fromProxyGuid guid
         * @param fromId        源
         * @param sessionId     会话ID
         * @param requestId     请求ID
         * @param type          请求类型
         * @param result        结果状态
         * @param answerSdp    媒体answer
         */
        void onResponse(String fromProxyGuid, String fromId, String sessionId, String requestId,
                        int type, int result, String answerSdp);

        /**
         * 媒体候选
         * @param sdp 媒体信息
         * @param sdpMLineIndex 索引值
         * @param sdpMid         媒体ID
         */
        void onCandidate(String sdp, int sdpMLineIndex, String sdpMid);

        /**
         * 接受命令
         *
         */
        void onRemoteAccept();

        /**
         * 拒绝命令
         */
        void onRemoteInitFailed();

        /**
         * 挂断命令
         *
         * @param toGuid 对象地址
         */
        void onRemoteHangup(String toGuid);

        /**
         * 用户信息
         *
         * @param fromId       源帐号
         * @param fromProxyGuid guid
         * @param sessionId    会话ID
         * @param requestId    请求ID
         * @param osType       系统类别
         * @param sdkVersionCode    SDK版本代码
         * @param sdkVersion   SDK版本
         * @param osVersion    系统版本
         * @param accountId   帐号
         * @param userName    用户名
         * @param accountKey   帐号密钥
         */
        void onRemoteUserInfo(String fromId, String fromProxyGuid, String sessionId, String requestId,
                              int osType, int sdkVersionCode, String sdkVersion,
                              String osVersion, String accountId, String userName,
                              String accountKey);

        /**
         * 用户状态
         *
         * @param toGuid       对象地址
         * @param osType       系统类别
         * @param sdkVersionCode    SDK版本代码
         * @param sdkVersion   SDK版本
         * @param osVersion    系统版本
         * @param accountId   帐号
         * @param userName    用户名
         * @param accountKey   帐号密钥
         */
        void onPeerInfo(String toGuid, int osType, int sdkVersionCode, String sdkVersion,
                        String osVersion, String accountId, String userName,
                        String accountKey);
    }
}
