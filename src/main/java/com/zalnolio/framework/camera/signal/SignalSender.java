/*
 * Builds camera signalling messages for one session; despite the send prefix, each method only
 * builds and returns a CameraSignalProtocol and transmits nothing. Addressing, signal id and
 * session id are read from the CameraSignalFilter given to the constructor, unless a method takes
 * them as arguments. The payload is built with SignalMessages and wrapped with version 1 and a
 * type code: 161 login request, 176 and 177 user info, 162 respond, 163 pause status and
 * definition change, 164 camera id change.
 */
package com.zalnolio.framework.camera.signal;

import com.zalnolio.framework.camera.relay.CameraSignalFilter;
import com.zalnolio.framework.utils.RelayUtils;
import com.zalnolio.protobuf.camera.CameraSignalProtos;

public class SignalSender {

	/**
	 * Shared by every method; it must be non-null, or the first getter call throws
	 * NullPointerException.
	 */
	CameraSignalFilter session;

	public SignalSender(CameraSignalFilter session) {
		this.session = session;
	}

	/**
	 * Builds the server first, nests it in a request, and then nests that request in a type 161
	 * message.
	 */
	public CameraSignalProtos.CameraSignalProtocol sendLoginRequest(int type,
			int mode, boolean isForce, String ipv4Address, String ipv6Address,
			int port, int sslPort) {

		String fromId = session.getLocalId();
		String toId = session.getRemoteId();
		String fromGuid = session.getLocalGuid();
		String toGuid = session.getRemoteGuid();
		// The signal id is requested with the same code passed as the message type below, so both
		// must change together.
		String id = session.getSignalId(161);
		String sessionId = session.getSessionId();

		CameraSignalProtos.CameraServer server = SignalMessages
				.buildCameraServer(ipv4Address, ipv6Address, port, sslPort);

		CameraSignalProtos.CameraRequest request = SignalMessages
				.buildCameraRequest(type, mode, isForce, server);

		return SignalMessages.buildSignalProtocol(
				1, 161,
				fromId, toId, fromGuid, toGuid, id, sessionId, request, null,
				null, null, null, null, null);
	}
	
	/**
	 * Same shape as sendUserInfoCallee, but with type 176 and a signal id fetched for 176.
	 */
	public CameraSignalProtos.CameraSignalProtocol sendUserInfoLogin(
			int osType,
			int sdkVersionCode,
			String sdkVersion,
			String osVersion,
			String accountId,
			String userName,
			String accountKey){
		
		String fromId = session.getLocalId();
		String toId = session.getRemoteId();
		String fromGuid = session.getLocalGuid();
		String toGuid = session.getRemoteGuid();
		String id = session.getSignalId(176);
		String sessionId = session.getSessionId();
		
		
		CameraSignalProtos.CameraUserInfo userInfo = SignalMessages.buildUserInfo(osType, sdkVersionCode, sdkVersion,
				osVersion, accountId, userName, accountKey);
		
		return SignalMessages.buildSignalProtocol(1, 
				176,
				fromId, toId,
				fromGuid, toGuid,
				id, sessionId, 
				null, null, 
				userInfo, null, 
				null, null, null);
	}
	
	/**
	 * Type 177 message carrying user info, with the signal id and session id taken from the
	 * session.
	 */
	public CameraSignalProtos.CameraSignalProtocol sendUserInfoCallee(
			int osType,
			int sdkVersionCode,
			String sdkVersion,
			String osVersion,
			String accountId,
			String userName,
			String accountKey){
		
		String fromId = session.getLocalId();
		String toId = session.getRemoteId();
		String fromGuid = session.getLocalGuid();
		String toGuid = session.getRemoteGuid();
		String id = session.getSignalId(177);
		String sessionId = session.getSessionId();
		
		
		CameraSignalProtos.CameraUserInfo userInfo = SignalMessages.buildUserInfo(osType, sdkVersionCode, sdkVersion,
				osVersion, accountId, userName, accountKey);
		
		return SignalMessages.buildSignalProtocol(1, 
				177,
				fromId, toId,
				fromGuid, toGuid,
				id, sessionId, 
				null, null, 
				userInfo, null, 
				null, null, null);
	}

	
	/**
	 * Also type 177, but the caller supplies the session id and signal id, and getSignalId is
	 * never called.
	 */
	public CameraSignalProtos.CameraSignalProtocol sendCallerInfo(
			String sessionId,
			String id,
			int osType,
			int sdkVersionCode,
			String sdkVersion,
			String osVersion,
			String accountId,
			String userName,
			String accountKey){
		
		String fromId = session.getLocalId();
		String toId = session.getRemoteId();
		String fromGuid = session.getLocalGuid();
		String toGuid = session.getRemoteGuid();
		
		CameraSignalProtos.CameraUserInfo userInfo = SignalMessages.buildUserInfo(osType, sdkVersionCode, sdkVersion,
				osVersion, accountId, userName, accountKey);
		
				return SignalMessages.buildSignalProtocol(1, 
						177,
						fromId, toId,
						fromGuid, toGuid,
						id, sessionId, 
						null, null, 
						userInfo, null, 
						null, null, null);
	}

	
	/**
	 * Also type 177, but only the local id and guid come from the session; the recipient, session
	 * id and signal id all come from the caller.
	 */
	public CameraSignalProtos.CameraSignalProtocol sendCalleeInfo(
			String toId,
			String toGuid,
			String sessionId,
			String id,
			int osType,
			int sdkVersionCode,
			String sdkVersion,
			String osVersion,
			String accountId,
			String userName,
			String accountKey){
		
		String fromId = session.getLocalId();
		String fromGuid = session.getLocalGuid();
		
		CameraSignalProtos.CameraUserInfo userInfo = SignalMessages.buildUserInfo(osType, sdkVersionCode, sdkVersion,
				osVersion, accountId, userName, accountKey);
		
				return SignalMessages.buildSignalProtocol(1, 
						177,
						fromId, toId,
						fromGuid, toGuid,
						id, sessionId, 
						null, null, 
						userInfo, null, 
						null, null, null);
	}

	
	
	
	/**
	 * Builds a respond addressed to the given peer.
	 * 
	 * @param peerId
	 * @param peerGuid
	 * @param sessionId
	 * @param id
	 * @param code
	 * @param reason
	 * @return the respond message
	 */
	public CameraSignalProtos.CameraSignalProtocol sendRespondToPeer(
			String peerId, String peerGuid, String sessionId, String id,
			int code, String reason) {

		// The recipient comes from peerId and peerGuid, not from the session's remote values.
		String fromId = session.getLocalId();
		String toId = peerId;
		String fromGuid = session.getLocalGuid();
		String toGuid = peerGuid;

		CameraSignalProtos.CameraRequestRespond respond = SignalMessages
				.buildRequestRespond(code, reason);

		// Same type 162 as sendRespond, but it uses the caller's id and session id instead of
		// asking the session for them.
		return SignalMessages.buildSignalProtocol(1,
				162, fromId, toId, fromGuid,
				toGuid, id, sessionId, null, respond, null, null, null, null,
				null);
	}


	/**
	 * Type 162 respond to the session's current remote; code and reason go into the nested
	 * respond, and a null reason leaves the description unset.
	 */
	public CameraSignalProtos.CameraSignalProtocol sendRespond(int code,
			String reason) {
		String fromId = session.getLocalId();
		String toId = session.getRemoteId();
		String fromGuid = session.getLocalGuid();
		String toGuid = session.getRemoteGuid();
		String id = session.getSignalId(162);
		String sessionId = session.getSessionId();

		CameraSignalProtos.CameraRequestRespond respond = SignalMessages
				.buildRequestRespond(code, reason);

		return SignalMessages.buildSignalProtocol(1,
				162, fromId, toId, fromGuid,
				toGuid, id, sessionId, null, respond, null, null, null, null,
				null);
	}
	
	
	/**
	 * The code travels in the generic dataInt field of a type 163 message.
	 */
	public CameraSignalProtos.CameraSignalProtocol sendPauseStatus(int code) {
		String fromId = session.getLocalId();
		String toId = session.getRemoteId();
		String fromGuid = session.getLocalGuid();
		String toGuid = session.getRemoteGuid();
		String id = session.getSignalId(163);
		String sessionId = session.getSessionId();

		return SignalMessages.buildSignalProtocol(1,
				163, fromId, toId, fromGuid,
				toGuid, id, sessionId, null, null, null, code, null, null,
				null);
	}
	
	/**
	 * Builds the same type 163 message with dataInt as sendPauseStatus, so only the values inside
	 * tell a definition change from a pause status.
	 */
	public CameraSignalProtos.CameraSignalProtocol sendDefinitionChange(

			String toId, String toGuid, String sessionId, int definition) {

		// The id is a new value from RelayUtils, not the session's getSignalId as the other
		// session-addressed methods use.
		String id = RelayUtils.newSignalId();

		String fromId = session.getLocalId();
		String fromGuid = session.getLocalGuid();

		return SignalMessages.buildSignalProtocol(1,
				163, fromId, toId, fromGuid,
				toGuid, id, sessionId, null, null, null, definition, null,
				null, null);
	}
	
	
	/**
	 * The camera id travels in dataInt under type 164, with the signal id fetched for 164.
	 */
	public CameraSignalProtos.CameraSignalProtocol sendCameraIdChange(int cameraId) {
		String fromId = session.getLocalId();
		String toId = session.getRemoteId();
		String fromGuid = session.getLocalGuid();
		String toGuid = session.getRemoteGuid();
		String id = session.getSignalId(164);
		String sessionId = session.getSessionId();

		return SignalMessages.buildSignalProtocol(1,
				164, fromId, toId, fromGuid,
				toGuid, id, sessionId, null, null, null, cameraId, null, null,
				null);
	}

}
