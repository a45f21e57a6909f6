/*
 * Produces ready-to-send VoipProtocol signalling messages for one call by filling header fields
 * from a shared VoipProtocolFilter and delegating assembly to VoipMessageFactory. Most builders
 * read the session id and both local and remote ids and guids from the context, stamp the current
 * time, and take a request id from getSignalId with the same integer they use as message type.
 * Only buildRequest creates the call id and stores it in the context; every other builder reads it
 * back with getId, so buildRequest must run first for later messages to share its id.
 */
package com.zalnolio.framework.voip.message;

import com.zalnolio.framework.utils.RelayUtils;
import com.zalnolio.framework.voip.relay.VoipProtocolFilter;
import com.zalnolio.protobuf.voip.VoipSignalProtos.VoipCandidate;
import com.zalnolio.protobuf.voip.VoipSignalProtos.VoipProtocol;
import com.zalnolio.protobuf.voip.VoipSignalProtos.VoipRequest;
import com.zalnolio.protobuf.voip.VoipSignalProtos.VoipRequestRespond;
import com.zalnolio.protobuf.voip.VoipSignalProtos.VoipUserInfo;

import java.util.List;

public class VoipPacketBuilder {

	/**
	 * Read by every builder for header values; buildRequest also writes the new call id into it,
	 * so calls on this object change the context's state.
	 */
	VoipProtocolFilter context;

	public VoipPacketBuilder(VoipProtocolFilter context) {
		this.context = context;
	}

	/**
	 * Starts a call and is the only builder that creates an id rather than reusing one; version 1
	 * and type 160 are fixed here, and offer goes into the request's offerSdp field.
	 */
	public VoipProtocol buildRequest(int voipRequestType, boolean forceAccept,
			String remoteId, String remotePassword, List<String> voipServers,
			String offer) {
		String sessionId = this.context.getSessionId();
		long timeStamp = System.currentTimeMillis();
		// The same constant 160 is used as the message type below; keep the two in step when
		// changing either.
		String requestId = this.context.getSignalId(160);
		String toId = this.context.getRemoteId();
		String toGuid = this.context.getRemoteGuid();
		String fromId = this.context.getLocalId();
		String fromGuid = this.context.getLocalGuid();

		// The id is stored in the context before the message is built so that the response,
		// candidate, cancel, status and user-info builders, which call getId, stamp the same id.
		String id = RelayUtils.generateId();
		this.context.setId(id);

		VoipRequest request = VoipMessageFactory.buildRequest(
				voipRequestType, forceAccept, remoteId, remotePassword,
				voipServers, offer);

		// Only the request payload is passed; the remaining payload and data slots are null and so
		// stay unset.
		VoipProtocol protocol = VoipMessageFactory.buildProtocol(
				160, 1,
				timeStamp, id, sessionId, requestId, fromId, toId, fromGuid,
				toGuid, request, null, null, null, null, null, null, null, null);

		return protocol;
	}

	/**
	 * Answers the current session's request using context addressing; type and signal id are both
	 * 161, and answer fills answerSdp.
	 */
	public VoipProtocol buildRespond(int respondType, int result,
			String description, String answer) {
		String sessionId = this.context.getSessionId();
		long timeStamp = System.currentTimeMillis();
		String requestId = this.context
				.getSignalId(161);
		String toId = this.context.getRemoteId();
		String toGuid = this.context.getRemoteGuid();
		String fromId = this.context.getLocalId();
		String fromGuid = this.context.getLocalGuid();

		// Reuses the id set by buildRequest, or whatever the context holds, instead of generating
		// a new one.
		String id = this.context.getId();

		VoipRequestRespond requestRespond = VoipMessageFactory
				.buildRequestRespond(respondType, result, description, answer);

		VoipProtocol protocol = VoipMessageFactory.buildProtocol(
				161,
				1, timeStamp, id, sessionId,
				requestId, fromId, toId, fromGuid, toGuid, null,
				requestRespond, null, null, null, null, null, null, null);
		return protocol;
	}

	/**
	 * Same 161 response as buildRespond, but recipient, session and request id come from the
	 * arguments, so a reply can target a peer or request other than the context's current remote.
	 */
	public VoipProtocol buildRespondWithIds(String toGuid, String toId,
			String sessionId, String requestId, int respondType, int result,
			String description, String answer) {
		long timeStamp = System.currentTimeMillis();

		String fromId = this.context.getLocalId();
		String fromGuid = this.context.getLocalGuid();

		String id = this.context.getId();

		VoipRequestRespond requestRespond = VoipMessageFactory
				.buildRequestRespond(respondType, result, description, answer);

		VoipProtocol protocol = VoipMessageFactory.buildProtocol(
				161,
				1, timeStamp, id, sessionId,
				requestId, fromId, toId, fromGuid, toGuid, null,
				requestRespond, null, null, null, null, null, null, null);
		return protocol;
	}

	/**
	 * Sends local device and account details to the context's remote as type 176; the primitive
	 * osType and sdkVersionCode are always set.
	 */
	public VoipProtocol buildUserInfo(int osType, int sdkVersionCode,
			String sdkVersion, String osVersion, String accountId,
			String userName, String accountKey) {
		String sessionId = this.context.getSessionId();
		long timeStamp = System.currentTimeMillis();
		String requestId = this.context
				.getSignalId(176);
		String toId = this.context.getRemoteId();
		String toGuid = this.context.getRemoteGuid();
		String fromId = this.context.getLocalId();
		String fromGuid = this.context.getLocalGuid();

		String id = this.context.getId();

		VoipUserInfo userInfo = VoipMessageFactory.buildUserInfo(
				osType, sdkVersionCode, sdkVersion, osVersion, accountId,
				userName, accountKey);

		VoipProtocol protocol = VoipMessageFactory.buildProtocol(
				176,
				1, timeStamp, id, sessionId,
				requestId, fromId, toId, fromGuid, toGuid, null, null, null,
				userInfo, null, null, null, null, null);
		return protocol;
	}

	/**
	 * Identical to buildUserInfo except that type and signal id are 177.
	 */
	public VoipProtocol buildUserInfoAck(int osType, int sdkVersionCode,
			String sdkVersion, String osVersion, String accountId,
			String userName, String accountKey) {
		String sessionId = this.context.getSessionId();
		long timeStamp = System.currentTimeMillis();
		String requestId = this.context
				.getSignalId(177);
		String toId = this.context.getRemoteId();
		String toGuid = this.context.getRemoteGuid();
		String fromId = this.context.getLocalId();
		String fromGuid = this.context.getLocalGuid();

		String id = this.context.getId();

		VoipUserInfo userInfo = VoipMessageFactory.buildUserInfo(
				osType, sdkVersionCode, sdkVersion, osVersion, accountId,
				userName, accountKey);

		VoipProtocol protocol = VoipMessageFactory.buildProtocol(
				177,
				1, timeStamp, id, sessionId,
				requestId, fromId, toId, fromGuid, toGuid, null, null, null,
				userInfo, null, null, null, null, null);
		return protocol;
	}

	/**
	 * Also type 177, like buildUserInfoAck, but addressing, session and request id are
	 * caller-supplied, and getSignalId is not called.
	 */
	public VoipProtocol buildUserInfoReport(String toGuid, String toId,
			String sessionId, String requestId, int osType,
			int sdkVersionCode, String sdkVersion, String osVersion,
			String accountId, String userName, String accountKey) {
		long timeStamp = System.currentTimeMillis();

		String fromId = this.context.getLocalId();
		String fromGuid = this.context.getLocalGuid();

		String id = this.context.getId();

		VoipUserInfo userInfo = VoipMessageFactory.buildUserInfo(
				osType, sdkVersionCode, sdkVersion, osVersion, accountId,
				userName, accountKey);

		VoipProtocol protocol = VoipMessageFactory.buildProtocol(
				177,
				1, timeStamp, id, sessionId,
				requestId, fromId, toId, fromGuid, toGuid, null, null, null,
				userInfo, null, null, null, null, null);
		return protocol;
	}

	/**
	 * Sends one candidate to the context's remote as type 162; tcandidateId becomes the
	 * candidate's own id field, separate from the message-level id.
	 */
	public VoipProtocol buildCandidate(int label, String tcandidateId,
			String candidate) {
		String sessionId = this.context.getSessionId();
		long timeStamp = System.currentTimeMillis();
		String requestId = this.context
				.getSignalId(162);
		String toId = this.context.getRemoteId();
		String toGuid = this.context.getRemoteGuid();
		String fromId = this.context.getLocalId();
		String fromGuid = this.context.getLocalGuid();

		String id = this.context.getId();

		VoipCandidate voipCandidate = VoipMessageFactory.buildCandidate(
				label, tcandidateId, candidate);
		VoipProtocol protocol = VoipMessageFactory.buildProtocol(
				162, 1,
				timeStamp, id, sessionId, requestId, fromId, toId, fromGuid,
				toGuid, null, null, voipCandidate, null, null, null, null,
				null, null);
		return protocol;
	}

	/**
	 * Header-only type 163 message with caller-supplied addressing and request id; no payload is
	 * attached and no signal id is taken from the context.
	 */
	public VoipProtocol buildCancel(String toGuid, String toId,
			String sessionId, String requestId) {
		long timeStamp = System.currentTimeMillis();

		String fromId = this.context.getLocalId();
		String fromGuid = this.context.getLocalGuid();

		String id = this.context.getId();

		VoipProtocol protocol = VoipMessageFactory.buildProtocol(
				163, 1,
				timeStamp, id, sessionId, requestId, fromId, toId, fromGuid,
				toGuid, null, null, null, null, null, null, null, null, null);
		return protocol;
	}

	/**
	 * Header-only type 165 message addressed from the context, mirroring buildStatusQuery below,
	 * which uses type 164.
	 */
	public VoipProtocol buildStatusReply() {
		String sessionId = this.context.getSessionId();
		long timeStamp = System.currentTimeMillis();
		String requestId = this.context.getSignalId(165);
		String toId = this.context.getRemoteId();
		String toGuid = this.context.getRemoteGuid();
		String fromId = this.context.getLocalId();
		String fromGuid = this.context.getLocalGuid();

		String id = this.context.getId();

		VoipProtocol protocol = VoipMessageFactory.buildProtocol(
				165, 1,
				timeStamp, id, sessionId, requestId, fromId, toId, fromGuid,
				toGuid, null, null, null, null, null, null, null, null, null);
		return protocol;
	}

	/**
	 * Header-only type 164 message; apart from the type and the signal id taken for it, it matches
	 * buildStatusReply.
	 */
	public VoipProtocol buildStatusQuery() {
		String sessionId = this.context.getSessionId();
		long timeStamp = System.currentTimeMillis();
		String requestId = this.context
				.getSignalId(164);
		String toId = this.context.getRemoteId();
		String toGuid = this.context.getRemoteGuid();
		String fromId = this.context.getLocalId();
		String fromGuid = this.context.getLocalGuid();

		String id = this.context.getId();

		VoipProtocol protocol = VoipMessageFactory.buildProtocol(
				164,
				1, timeStamp, id, sessionId,
				requestId, fromId, toId, fromGuid, toGuid, null, null, null,
				null, null, null, null, null, null);
		return protocol;
	}
}
