/*
 * Assembles complete signalling envelopes for one session, passing each ProtocolBuilders call a
 * fixed version of 1, a fixed type code and the sender, receiver and session identifiers. Most
 * methods read every identifier from the BaseFilter held in session and take the signal id from
 * session.getSignalId with the same code the message carries as its type. sendIntAck,
 * sendIntNotice and the int Alt variants generate the id with RelayUtils.generateId instead. The
 * Alt variants take some of the receiver, session id and signal id from their arguments, while the
 * local id and guid always come from session. No method transmits anything; each one returns the
 * built message to its caller.
 */
package com.zalnolio.framework.signal.protocol;

import com.zalnolio.framework.cache.BaseFilter;
import com.zalnolio.framework.utils.RelayUtils;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos;

public class SignalMessageFactory {
    /**
     * This is the factory's only state: identifiers are read from it on every call and are not
     * cached here. It is package-private and non-final, so code in this package can replace it.
     */
    BaseFilter session;
    
    /**
     * The filter is not checked for null, so a null filter fails only when a build method first
     * calls into it.
     */
    public SignalMessageFactory(BaseFilter session) {
        this.session = session;
    }
    
    /**
     * 构建服务器转发请求包
     * 
     * @param isForce 是否为强制连接
     */
    public DesktopSignalProtos.DesktopSignalProtocol buildRequestWithServer(int type, boolean isForce, String ip, String ipv6, int port, int sslPort) {
        // The same code 161 is passed here and set as the message type below, so the signal id is
        // drawn with the type this message carries.
        String id = session.getSignalId(161);
        String sessionId = session.getSessionId();
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        String toId = session.getRemoteId();
        String toGuid = session.getRemoteGuid();
        
        // port and sslPort are boxed here from primitives, so both are always set; only a null ip
        // or ipv6 leaves an address out. For example, ipv6 null with port 8000 and sslPort 8443
        // gives a server with both ports and no IPv6 address.
        DesktopSignalProtos.DesktopServer server = ProtocolBuilders.buildServer(ip, ipv6, Integer.valueOf(port), Integer.valueOf(sslPort));
        // The request nests the server and the envelope below nests the request, so the server
        // sits two levels down in the final message.
        DesktopSignalProtos.DesktopRequest request = ProtocolBuilders.buildRequest(Integer.valueOf(type), Boolean.valueOf(isForce), server);
        // The request goes in the ninth slot after version 1, type 161 and the six routing
        // strings. The six trailing nulls leave requestRespond, userInfo and all four data fields
        // unset.
        DesktopSignalProtos.DesktopSignalProtocol protocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(161)//
                , fromId //
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , request, null, null, null//
                , null, null, null);
        return protocol;
    }
    
    /**
     * 构建发送用户信息协议包
     */
    public DesktopSignalProtos.DesktopSignalProtocol buildUserInfoRequest(int osType, int sdkVersionCode, String sdkVersion, String osVersion, String accountId, String userName, String accountKey) {
        // Code 176 is used here and in the envelope. The receiver comes from session, exactly as
        // in buildUserInfoReply, which differs only in using 177.
        String id = session.getSignalId(176);
        String sessionId = session.getSessionId();
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        String toGuid = session.getRemoteGuid();
        String toId = session.getRemoteId();

        // buildUserInfo drops any null String argument, but osType and sdkVersionCode arrive boxed
        // from int values and are always set.
        DesktopSignalProtos.DesktopUserInfo info = ProtocolBuilders.buildUserInfo(Integer.valueOf(osType), Integer.valueOf(sdkVersionCode), sdkVersion, osVersion, accountId, userName, accountKey);

        // info goes in the eleventh slot (userInfo), after the null request and requestRespond.
        DesktopSignalProtos.DesktopSignalProtocol protocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(176)//
                , fromId //
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , null, null, info, null//
                , null, null, null);

        return protocol;
    }

    /**
     * 构建应答用户信息协议包
     */
    public DesktopSignalProtos.DesktopSignalProtocol buildUserInfoReply(int osType, int sdkVersionCode, String sdkVersion, String osVersion, String accountId, String userName, String accountKey) {
        // Code 177 supplies both the signal id here and the type below, which is the only
        // difference from buildUserInfoRequest.
        String id = session.getSignalId(177);
        String sessionId = session.getSessionId();
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        String toGuid = session.getRemoteGuid();
        String toId = session.getRemoteId();

        DesktopSignalProtos.DesktopUserInfo info = ProtocolBuilders.buildUserInfo(Integer.valueOf(osType), Integer.valueOf(sdkVersionCode), sdkVersion, osVersion, accountId, userName, accountKey);

        DesktopSignalProtos.DesktopSignalProtocol protocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(177)//
                , fromId //
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , null, null, info, null//
                , null, null, null);

        return protocol;
    }
    
    /**
     * 构建应答用户信息协议包，使用指定的会话id和信令id
     */
    public DesktopSignalProtos.DesktopSignalProtocol buildUserInfoRequestAlt(String sessionId, String id, int osType, int sdkVersionCode, String sdkVersion, String osVersion, String accountId, String userName, String accountKey) {
        // The signal id and session id come from the caller, so getSignalId is never called. The
        // receiver is still the session's remote peer.
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        String toGuid = session.getRemoteGuid();
        String toId = session.getRemoteId();

        DesktopSignalProtos.DesktopUserInfo info = ProtocolBuilders.buildUserInfo(Integer.valueOf(osType), Integer.valueOf(sdkVersionCode), sdkVersion, osVersion, accountId, userName, accountKey);

        // Type 177 is the same as in buildUserInfoReply, so a receiver cannot tell the two
        // messages apart by type.
        DesktopSignalProtos.DesktopSignalProtocol protocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(177)//
                , fromId //
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , null, null, info, null//
                , null, null, null);

        return protocol;
    }

    /**
     * 构建应答用户信息协议包，发往指定的远端
     */
    public DesktopSignalProtos.DesktopSignalProtocol buildUserInfoReplyAlt(String remoteId, String remoteGuid, String sessionId,
            String id, int osType, int sdkVersionCode, String sdkVersion, String osVersion, String accountId, String userName, String accountKey) {
        // Only the sender identity comes from session. The receiver, session id and signal id are
        // all supplied by the caller, so this can answer a peer other than the filter's current
        // remote.
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();

        DesktopSignalProtos.DesktopUserInfo info = ProtocolBuilders.buildUserInfo(Integer.valueOf(osType), Integer.valueOf(sdkVersionCode), sdkVersion, osVersion, accountId, userName, accountKey);

        DesktopSignalProtos.DesktopSignalProtocol protocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(177)//
                , fromId //
                , remoteId //
                , fromGuid //
                , remoteGuid //
                , id //
                , sessionId //
                , null, null, info, null//
                , null, null, null);

        return protocol;
    }
    
    /**
     * 构建应答请求的包
     * 
     * @param result 结果
     * @param description 结果描述
     */
    public DesktopSignalProtos.DesktopSignalProtocol buildRequestRespondMessage(int result, String description) {
        // Code 162 supplies both the signal id and the type of this respond.
        String id = session.getSignalId(162);
        String sessionId = session.getSessionId();
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        String toGuid = session.getRemoteGuid();
        String toId = session.getRemoteId();
        
        // A null server gives a respond that carries only result and description.
        // buildRespondWithServer builds the same shape with a server added and type 164.
        DesktopSignalProtos.DesktopRequestRespond requestRespond = ProtocolBuilders.buildRequestRespond(Integer.valueOf(result),
                description, null);
        // requestRespond goes in the tenth slot, with request and userInfo left null.
        DesktopSignalProtos.DesktopSignalProtocol signalProtocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(162)//
                , fromId//
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , null, requestRespond, null, null//
                , null, null, null);
        return signalProtocol;
    }

    /**
     * 构建应答请求的包
     * 
     * @param result 结果
     * @param description 结果描述
     */
    public DesktopSignalProtos.DesktopSignalProtocol buildRequestRespondAlt(String toId, String toGuid, String sessionId, String id, int result, String description) {
        // The caller supplies the receiver, session id and signal id. The type stays 162, so this
        // message matches buildRequestRespondMessage except for its routing.
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        
        DesktopSignalProtos.DesktopRequestRespond requestRespond = ProtocolBuilders.buildRequestRespond(Integer.valueOf(result),
                description, null);
        DesktopSignalProtos.DesktopSignalProtocol signalProtocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(162)//
                , fromId//
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , null, requestRespond, null, null//
                , null, null, null);
        return signalProtocol;
    }
    
    /**
     * 构建取消连接请求的包
     * 
     * @param isForce 是否强制取消
     */
    public DesktopSignalProtos.DesktopSignalProtocol buildCancelRequest(boolean isForce) {
        // Code 163 supplies both the signal id and the type of the cancel message.
        String id = session.getSignalId(163);
        String sessionId = session.getSessionId();
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        String toId = session.getRemoteId();
        String toGuid = session.getRemoteGuid();
        
        // A null type and a null server leave those request fields unset, so the cancel request
        // carries only isForce. Passing false still calls setIsForce(false).
        DesktopSignalProtos.DesktopRequest request = ProtocolBuilders.buildRequest(null, Boolean.valueOf(isForce), null);
        DesktopSignalProtos.DesktopSignalProtocol signalProtocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(163)//
                , fromId//
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , request, null, null, null//
                , null, null, null);
        return signalProtocol;
    }
    
    /**
     * 构建服务器转发应答包
     * 
     * @param result 结果
     * @param description 结果描述
     * @param ipv4Address ipv4地址
     * @param ipv6Address ipv6地址
     * @param port 端口
     * @param sslPort ssl端口
     */
    public DesktopSignalProtos.DesktopSignalProtocol buildRespondWithServer(int result, String description, String ipv4Address, String ipv6Address, int port, int sslPort) {
        // Code 164 supplies both the signal id and the type of this server respond.
        String id = session.getSignalId(164);
        String sessionId = session.getSessionId();
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        String toGuid = session.getRemoteGuid();
        String toId = session.getRemoteId();
        
        DesktopSignalProtos.DesktopServer server = ProtocolBuilders.buildServer(ipv4Address, ipv6Address, Integer.valueOf(port), Integer.valueOf(sslPort));
        // Here the server is nested in the respond rather than in a request, the opposite of
        // buildRequestWithServer.
        DesktopSignalProtos.DesktopRequestRespond requestRespond = ProtocolBuilders.buildRequestRespond(Integer.valueOf(result), description, server);
        DesktopSignalProtos.DesktopSignalProtocol signalProtocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(164)//
                , fromId//
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , null, requestRespond, null, null//
                , null, null, null);
        return signalProtocol;
    }

    /**
     * 构建服务器转发应答包
     * 
     * @param result 结果
     * @param description 结果描述
     * @param ipv4Address ipv4地址
     * @param ipv6Address ipv6地址
     * @param port 端口
     * @param sslPort ssl端口
     */
    public DesktopSignalProtos.DesktopSignalProtocol buildRespondWithServerAlt(String toId, String toGuid, String sessionId,
            String id, int result, String description, String ipv4Address, String ipv6Address, int port, int sslPort) {
        // Only the local id and guid come from session; the other routing values come from the
        // arguments, while the payload is built as in buildRespondWithServer.
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        
        DesktopSignalProtos.DesktopServer server = ProtocolBuilders.buildServer(ipv4Address, ipv6Address, Integer.valueOf(port), Integer.valueOf(sslPort));
        DesktopSignalProtos.DesktopRequestRespond requestRespond = ProtocolBuilders.buildRequestRespond(Integer.valueOf(result), description, server);
        DesktopSignalProtos.DesktopSignalProtocol signalProtocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(164)//
                , fromId//
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , null, requestRespond, null, null//
                , null, null, null);
        return signalProtocol;
    }
    
    /**
     * 发送整型数据
     * 
     * @param data 数据
     */
    public DesktopSignalProtos.DesktopSignalProtocol sendIntData(int data) {
        // This method draws its id from getSignalId(165), while sendIntAck and sendIntNotice
        // generate theirs with RelayUtils.generateId.
        String id = session.getSignalId(165);
        String sessionId = session.getSessionId();
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        String toGuid = session.getRemoteGuid();
        String toId = session.getRemoteId();
        
        // data is boxed into the twelfth slot, dataInt, while dataString, dataBytes and dataLong
        // stay null.
        DesktopSignalProtos.DesktopSignalProtocol signalProtocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(165)//
                , fromId //
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , null, null, null, Integer.valueOf(data), null //
                , null, null);
        return signalProtocol;
    }

    /**
     * 发送整型数据
     * 
     * @param data 数据
     */
    public DesktopSignalProtos.DesktopSignalProtocol sendIntDataAlt(String toId, String toGuid, String sessionId, int data) {
        // The id comes from RelayUtils.generateId rather than the session, so this variant uses
        // session only for the sender's id and guid.
        String id = RelayUtils.generateId();
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        
        DesktopSignalProtos.DesktopSignalProtocol signalProtocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(165)//
                , fromId //
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , null, null, null, Integer.valueOf(data), null //
                , null, null);
        return signalProtocol;
    }
    
    /**
     * 发送整型数据回应
     * 
     * @param data 数据
     */
    public DesktopSignalProtos.DesktopSignalProtocol sendIntAck(int data) {
        // This is type 166 with the same int payload layout as sendIntData, but the id is
        // generated rather than drawn from the session.
        String id = RelayUtils.generateId();
        String sessionId = session.getSessionId();
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        String toGuid = session.getRemoteGuid();
        String toId = session.getRemoteId();
        
        DesktopSignalProtos.DesktopSignalProtocol signalProtocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(166)//
                , fromId //
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , null, null, null, Integer.valueOf(data), null //
                , null, null);
        return signalProtocol;
    }

    /**
     * 发送整型数据通知
     * 
     * @param data 数据
     */
    public DesktopSignalProtos.DesktopSignalProtocol sendIntNotice(int data) {
    	// This is type 167; only the type code distinguishes it from sendIntAck.
    	String id = RelayUtils.generateId();
        String sessionId = session.getSessionId();
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        String toGuid = session.getRemoteGuid();
        String toId = session.getRemoteId();
        
        DesktopSignalProtos.DesktopSignalProtocol signalProtocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(167)//
                , fromId //
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , null, null, null, Integer.valueOf(data), null //
                , null, null);
        return signalProtocol;
    }
    
    /**
     * 发送整型数据通知
     * 
     * @param data 数据
     */
    public DesktopSignalProtos.DesktopSignalProtocol sendIntNoticeAlt(String toId, String toGuid, String sessionId, int data) {
    	// The receiver and session id come from the caller and the id is generated, so session
    	// supplies only the sender identity.
    	String id = RelayUtils.generateId();
        String fromId = session.getLocalId();
        String fromGuid = session.getLocalGuid();
        
        DesktopSignalProtos.DesktopSignalProtocol signalProtocol = ProtocolBuilders.buildSignalProtocol(Integer.valueOf(1) //
                , Integer.valueOf(167)//
                , fromId //
                , toId //
                , fromGuid //
                , toGuid //
                , id //
                , sessionId //
                , null, null, null, Integer.valueOf(data), null //
                , null, null);
        return signalProtocol;
    }
}
