/*
 * Static builders that turn nullable arguments into protobuf camera signal messages. Every setter
 * is called only when its argument is non-null, so a null leaves that field unset, whereas passing
 * it on would make the protobuf builder throw or the Integer fail to unbox. buildCameraServer
 * feeds buildCameraRequest, and that result, buildRequestRespond and buildUserInfo are nested by
 * buildSignalProtocol into the outer message.
 */
package com.zalnolio.framework.camera.signal;

import com.zalnolio.protobuf.camera.CameraSignalProtos;
import com.google.protobuf.ByteString;

/**
 * not public
 */

class SignalMessages {

	/**
	 * Takes fifteen positional arguments, several of the same type, so callers must keep the exact
	 * order; unused slots are passed as null and stay unset in the message.
	 */
	public static CameraSignalProtos.CameraSignalProtocol buildSignalProtocol(
			Integer version,
			Integer type,
			String fromId,
			String toId,
			String fromGuid,
			String toGuid,
			String id,
			String sessionId,
			CameraSignalProtos.CameraRequest request,
			CameraSignalProtos.CameraRequestRespond respond,
			CameraSignalProtos.CameraUserInfo userInfo,
			Integer dataInt,
			String dataString,
			byte[] dataBytes,
			Long dataLong) {

		CameraSignalProtos.CameraSignalProtocol.Builder builder = CameraSignalProtos.CameraSignalProtocol
				.newBuilder();

		if (version != null) {
			builder.setVersion(version);
		}

		if (type != null) {
			builder.setType(type);
		}

		if (fromId != null) {
			builder.setFromId(fromId);
		}

		if (toId != null) {
			builder.setToId(toId);
		}

		if (fromGuid != null) {
			builder.setFromGuid(fromGuid);
		}

		if (toGuid != null) {
			builder.setToGuid(toGuid);
		}

		// Session id is set before id here, although id comes first in the argument list; the
		// order of setter calls does not change the built message.
		if (sessionId != null) {
			builder.setSessionId(sessionId);
		}

		if (id != null) {
			builder.setId(id);
		}

		if (request != null) {
			builder.setRequest(request);
		}

		if (respond != null) {
			builder.setRequestRespond(respond);
		}

		if (dataInt != null) {
			builder.setDataInt(dataInt);
		}

		if (dataString != null) {
			builder.setDataString(dataString);
		}

		// ByteString.copyFrom copies the array, so later changes to dataBytes by the caller do not
		// reach the built message.
		if (dataBytes != null) {
			builder.setDataBytes(ByteString.copyFrom(dataBytes));
		}

		if (dataLong != null) {
			builder.setDataLong(dataLong);
		}
		
		if (userInfo != null) {
			builder.setUserInfo(userInfo);
		}

		return builder.build();
	}

	/**
	 * Builds the request payload; server is normally the result of buildCameraServer and is nested
	 * whole.
	 */
	public static CameraSignalProtos.CameraRequest buildCameraRequest(
			Integer type, Integer mode, Boolean isForce,
			CameraSignalProtos.CameraServer server) {
		CameraSignalProtos.CameraRequest.Builder builder = CameraSignalProtos.CameraRequest
				.newBuilder();
	
		if(type!= null){
			builder.setType(type);
		}
		
		if(mode!= null){
			builder.setMode(mode);
		}
		
		if(isForce!= null){
			builder.setIsForce(isForce);
		}
		
		if(server!= null){
			builder.setServer(server);
		}

		return builder.build();
	}

	/**
	 * Builds the result/description pair that buildSignalProtocol sets as the request respond
	 * field.
	 */
	public static CameraSignalProtos.CameraRequestRespond buildRequestRespond(
			Integer result, String description) {
		CameraSignalProtos.CameraRequestRespond.Builder builder = CameraSignalProtos.CameraRequestRespond
				.newBuilder();

	
		if(result!= null){
			builder.setResult(result);
		}
		
		if(description!= null){
			builder.setDescription(description);
		}

		return builder.build();
	}

	/**
	 * Any of the four address and port values may be null, leaving that field unset.
	 */
	public static CameraSignalProtos.CameraServer buildCameraServer(
			String ipv4Address,
			String ipv6Address, 
			Integer port, 
			Integer sslPort) {
		CameraSignalProtos.CameraServer.Builder builder = CameraSignalProtos.CameraServer
				.newBuilder();

		if (ipv4Address != null) {
			builder.setIpv4Address(ipv4Address);
		}

		if (ipv6Address != null) {
			builder.setIpv6Address(ipv6Address);
		}

		if (port != null) {
			builder.setPort(port);
		}

		if (sslPort != null) {
			builder.setSslPort(sslPort);
		}

		return builder.build();
	}
	
	
	/**
	 * Builds the user info payload; a null for any field leaves it unset instead of setting an
	 * empty value.
	 */
	public static CameraSignalProtos.CameraUserInfo buildUserInfo(
			Integer osType,
			Integer sdkVersionCode ,
			String  sdkVersion,
			String osVersion,
			String accountId,
			String userName,
			String accountKey) {
		
		CameraSignalProtos.CameraUserInfo.Builder builder = CameraSignalProtos.CameraUserInfo
				.newBuilder();

		if (osType != null) {
			builder.setOsType(osType);
		}

		if (sdkVersionCode != null) {
			builder.setSdkVersionCode(sdkVersionCode);
		}

		if (sdkVersion != null) {
			builder.setSdkVersion(sdkVersion);
		}

		if (osVersion != null) {
			builder.setOsVersion(osVersion);
		}
		
		if (accountId != null) {
			builder.setAccountId(accountId);
		}
		
		if (userName != null) {
			builder.setUserName(userName);
		}
		
		if (accountKey != null) {
			builder.setAccountKey(accountKey);
		}

		return builder.build();
	}

}
