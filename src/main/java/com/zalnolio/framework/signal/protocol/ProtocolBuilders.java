/*
 * Builds the protobuf messages of the desktop signalling protocol from optional arguments, with
 * one static method per message type. Each method starts a fresh generated builder, copies in only
 * the non-null arguments and returns the built message, so a null argument leaves that field unset
 * and a reader sees its default value. The builders for the server, request, respond and user info
 * parts produce pieces that callers nest into buildSignalProtocol. An envelope is therefore
 * assembled from the inside out: server first, then request or respond, then the outer message.
 */
package com.zalnolio.framework.signal.protocol;

import com.zalnolio.protobuf.desktop.DesktopSignalProtos;
import com.google.protobuf.ByteString;

/**
 * The class has no access modifier, so only classes in this package can call these builders.
 */
class ProtocolBuilders {
    /**
     * The arguments run in this order: the routing fields (version, type, sender and receiver ids
     * and guids, signal id, session id), then the three nested messages, then the four payload
     * slots. All fifteen are positional and several share a type, so swapping two String or
     * Integer arguments still compiles but misroutes the message.
     */
    public static DesktopSignalProtos.DesktopSignalProtocol buildSignalProtocol(Integer version, Integer type, String fromId, String toId, String fromGuid, String toGuid, String id, String sessionId, DesktopSignalProtos.DesktopRequest request, DesktopSignalProtos.DesktopRequestRespond requestRespond, DesktopSignalProtos.DesktopUserInfo userInfo, Integer dataInt, String dataString, byte[] dataBytes, Long dataLong) {
        DesktopSignalProtos.DesktopSignalProtocol.Builder builder = DesktopSignalProtos.DesktopSignalProtocol.newBuilder();
        // The null checks are needed because generated protobuf setters throw NullPointerException
        // on null. The boxed parameter types let callers mark numbers as absent too: null leaves
        // type unset, while Integer.valueOf(0) is passed to setType.
        if(null != version) {
            builder.setVersion(version);
        }
        if(null != type) {
            builder.setType(type);
        }
        if(null != fromId) {
            builder.setFromId(fromId);
        }
        if(null != toId) {
            builder.setToId(toId);
        }
        if(null != fromGuid) {
            builder.setFromGuid(fromGuid);
        }
        if(null != toGuid) {
            builder.setToGuid(toGuid);
        }
        if(null != id) {
            builder.setId(id);
        }
        if(null != sessionId) {
            builder.setSessionId(sessionId);
        }
        if(null != request) {
            builder.setRequest(request);
        }
        if(null != requestRespond) {
            builder.setRequestRespond(requestRespond);
        }
        if(null != dataInt) {
            builder.setDataInt(dataInt);
        }
        if(null != dataString) {
            builder.setDataString(dataString);
        }
        if(null != dataBytes) {
            // ByteString.copyFrom copies the array, so changing the caller's array after this call
            // does not alter the message.
            builder.setDataBytes(ByteString.copyFrom(dataBytes));
        }
        if(null != dataLong) {
            builder.setDataLong(dataLong);
        }
        if(null != userInfo) {
            builder.setUserInfo(userInfo);
        }
        // The builder is local to the call, so each call returns an independent message and no
        // state survives between calls.
        return builder.build();
    }
    
    /**
     * The factory calls this with all three arguments for a server request, and with only isForce
     * for a cancel, which leaves type and server unset.
     */
    public static DesktopSignalProtos.DesktopRequest buildRequest(Integer type, Boolean isForce, DesktopSignalProtos.DesktopServer server) {
        DesktopSignalProtos.DesktopRequest.Builder builder = DesktopSignalProtos.DesktopRequest.newBuilder();
        if(null != type) {
            builder.setType(type);
        }
        if(null != isForce) {
            builder.setIsForce(isForce);
        }
        if(null != server) {
            builder.setServer(server);
        }
        return builder.build();
    }
    
    /**
     * The factory passes a null server for the plain respond (type 162) and a filled one for the
     * server respond (type 164).
     */
    public static DesktopSignalProtos.DesktopRequestRespond buildRequestRespond(Integer result, String description, DesktopSignalProtos.DesktopServer server) {
        DesktopSignalProtos.DesktopRequestRespond.Builder builder = DesktopSignalProtos.DesktopRequestRespond.newBuilder();
        if(null != result) {
            builder.setResult(result);
        }
        if(null != description) {
            builder.setDescription(description);
        }
        if(null != server) {
            builder.setServer(server);
        }
        return builder.build();
    }
    
    /**
     * Either address may be null and is then left out. The factory passes port and sslPort as
     * boxed int values, so they are always set there, even when zero.
     */
    public static DesktopSignalProtos.DesktopServer buildServer(String ipv4Address, String ipv6Address, Integer port, Integer sslPort) {
        DesktopSignalProtos.DesktopServer.Builder builder = DesktopSignalProtos.DesktopServer.newBuilder();
        if(null != ipv4Address) {
            builder.setIpv4Address(ipv4Address);
        }
        if(null != ipv6Address) {
            builder.setIpv6Address(ipv6Address);
        }
        if(null != port) {
            builder.setPort(port);
        }
        if(null != sslPort) {
            builder.setSslPort(sslPort);
        }
        return builder.build();
    }

    /**
     * sdkVersioinCode is written to the sdkVersionCode field. The seven arguments are independent,
     * so a user info with only accountId set still builds.
     */
    public static DesktopSignalProtos.DesktopUserInfo buildUserInfo(Integer osType, Integer sdkVersioinCode, String sdkVersion, String osVersion, String accountId, String userName, String accountKey) {
        DesktopSignalProtos.DesktopUserInfo.Builder builder = DesktopSignalProtos.DesktopUserInfo.newBuilder();
        if(null != osType) {
            builder.setOsType(osType);
        }
        if(null != sdkVersioinCode) {
            builder.setSdkVersionCode(sdkVersioinCode);
        }
        if(null != sdkVersion) {
            builder.setSdkVersion(sdkVersion);
        }
        if(null != osVersion) {
            builder.setOsVersion(osVersion);
        }
        if(null != accountId) {
            builder.setAccountId(accountId);
        }
        if(null != userName) {
            builder.setUserName(userName);
        }
        if(null != accountKey) {
            builder.setAccountKey(accountKey);
        }
        return builder.build();
    }
}
