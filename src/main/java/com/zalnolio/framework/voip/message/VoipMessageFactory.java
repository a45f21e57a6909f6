/*
 * Turns loose, nullable values into protobuf signalling messages. Four methods each build one
 * payload (request, request response, candidate, user info), and buildProtocol wraps header fields
 * around whichever of those payloads are passed, so callers build payloads first and then hand
 * them to it. Every method starts a fresh builder, copies each non-null argument into its field
 * and returns the built message, so no state is kept between calls.
 */
package com.zalnolio.framework.voip.message;

import com.zalnolio.protobuf.voip.VoipSignalProtos.VoipCandidate;
import com.zalnolio.protobuf.voip.VoipSignalProtos.VoipProtocol;
import com.zalnolio.protobuf.voip.VoipSignalProtos.VoipRequest;
import com.zalnolio.protobuf.voip.VoipSignalProtos.VoipRequestRespond;
import com.zalnolio.protobuf.voip.VoipSignalProtos.VoipUserInfo;
import com.google.protobuf.ByteString;

import java.util.List;

/**
 * Package-private and made only of static methods with no fields, so calls are independent of each
 * other.
 */
class VoipMessageFactory {

	// Null arguments leave the corresponding field unset.
	public static VoipProtocol buildProtocol(Integer msgType,
			Integer protocolVersion, Long timeStamp, String id,
			String sessionId, String requestId, String fromId, String toId,
			String fromGuid, String toGuid, VoipRequest request,
			VoipRequestRespond respond, VoipCandidate candidate,
			VoipUserInfo info, String customData, Integer dataInt,
			String dataString, byte[] dataBytes, Long dataLong) {

		// All nineteen parameters are positional and many share a type, so swapping two String or
		// Integer arguments still compiles but fills the wrong field; count positions carefully
		// when editing a call.
		VoipProtocol.Builder protocolBuilder = VoipProtocol.newBuilder();

		// The checks matter beyond leaving fields unset: protobuf's generated setters throw
		// NullPointerException on null, so passing null straight through would fail.
		if (msgType != null) {
			protocolBuilder.setType(msgType);
		}
		if (protocolVersion != null) {
			protocolBuilder.setVersion(protocolVersion);
		}
		if (timeStamp != null) {
			protocolBuilder.setTimeStamp(timeStamp);
		}
		if (id != null) {
			protocolBuilder.setId(id);
		}
		if (sessionId != null) {
			protocolBuilder.setSessionId(sessionId);
		}
		if (requestId != null) {
			protocolBuilder.setRequestId(requestId);
		}
		if (fromId != null) {
			protocolBuilder.setFromId(fromId);
		}
		if (toId != null) {
			protocolBuilder.setToId(toId);
		}
		if (fromGuid != null) {
			protocolBuilder.setFromGuid(fromGuid);
		}
		if (toGuid != null) {
			protocolBuilder.setToGuid(toGuid);
		}
		if (request != null) {
			protocolBuilder.setVoipRequest(request);
		}
		if (respond != null) {
			protocolBuilder.setVoipRequestRespond(respond);
		}
		if (candidate != null) {
			protocolBuilder.setCandidate(candidate);
		}
		if (info != null) {
			protocolBuilder.setUserInfo(info);
		}
		if (customData != null) {
			protocolBuilder.setCustomData(customData);
		}
		if (dataInt != null) {
			protocolBuilder.setDataInt(dataInt);
		}
		if (dataString != null) {
			protocolBuilder.setDataString(dataString);
		}
		if (dataBytes != null) {
			// copyFrom copies the array, so changing dataBytes after this call does not alter the
			// returned message.
			protocolBuilder.setDataBytes(ByteString.copyFrom(dataBytes));
		}
		if (dataLong != null) {
			protocolBuilder.setDataLong(dataLong);
		}
		return protocolBuilder.build();
	}

	/**
	 * Builds the call-request payload; a false forceAccept is still written, because only a null
	 * Boolean is skipped.
	 */
	public static VoipRequest buildRequest(Integer voipRequestType,
			Boolean forceAccept, String remoteId, String remotePassword,
			List<String> voipServers, String offerSdp) {

		VoipRequest.Builder requestBuilder = VoipRequest.newBuilder();

		if (voipRequestType != null) {
			requestBuilder.setRequestType(voipRequestType);
		}
		if (forceAccept != null) {
			requestBuilder.setForceAccept(forceAccept);
		}
		if (remoteId != null) {
			requestBuilder.setRemoteId(remoteId);
		}
		if (remotePassword != null) {
			requestBuilder.setRemotePassword(remotePassword);
		}
		// Each server string is appended to the repeated field in list order; a null or empty list
		// adds none.
		if (voipServers != null && voipServers.size() > 0) {
			for (String iep : voipServers) {
				requestBuilder.addVoipServers(iep);
			}
		}
		if (offerSdp != null) {
			requestBuilder.setOfferSdp(offerSdp);
		}
		return requestBuilder.build();
	}

	/**
	 * Builds the response payload; the four fields are independent, so a response may carry a
	 * result with no answerSdp.
	 */
	public static VoipRequestRespond buildRequestRespond(Integer respondType,
			Integer result, String description, String answerSdp) {
		VoipRequestRespond.Builder requestRespondBuilder = VoipRequestRespond
				.newBuilder();

		if (respondType != null) {
			requestRespondBuilder.setType(respondType);
		}
		if (result != null) {
			requestRespondBuilder.setResult(result);
		}
		if (description != null) {
			requestRespondBuilder.setDescription(description);
		}
		if (answerSdp != null) {
			requestRespondBuilder.setAnswerSdp(answerSdp);
		}
		return requestRespondBuilder.build();
	}

	/**
	 * Builds the candidate payload from a label, id and candidate string, each optional.
	 */
	public static VoipCandidate buildCandidate(Integer label, String id,
			String candidate) {
		VoipCandidate.Builder candidateBuilder = VoipCandidate.newBuilder();

		if (label != null) {
			candidateBuilder.setLabel(label);
		}
		if (id != null) {
			candidateBuilder.setId(id);
		}
		if (candidate != null) {
			candidateBuilder.setCandidate(candidate);
		}
		return candidateBuilder.build();
	}

	/**
	 * Builds the user-info payload from seven optional fields, each copied as given.
	 */
	public static VoipUserInfo buildUserInfo(Integer osType,
			Integer sdkVersionCode, String sdkVersion, String osVersion,
			String accountId, String userName, String accountKey) {
		VoipUserInfo.Builder userInfoBuilder = VoipUserInfo.newBuilder();

		if (osType != null) {
			userInfoBuilder.setOsType(osType);
		}
		if (sdkVersionCode != null) {
			userInfoBuilder.setSdkVersionCode(sdkVersionCode);
		}
		if (sdkVersion != null) {
			userInfoBuilder.setSdkVersion(sdkVersion);
		}
		if (osVersion != null) {
			userInfoBuilder.setOsVersion(osVersion);
		}
		if (accountId != null) {
			userInfoBuilder.setAccountId(accountId);
		}
		if (userName != null) {
			userInfoBuilder.setUserName(userName);
		}
		if (accountKey != null) {
			userInfoBuilder.setAccountKey(accountKey);
		}
		return userInfoBuilder.build();
	}
}
