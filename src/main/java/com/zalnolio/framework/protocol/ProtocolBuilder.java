/*
 * Builds each outgoing DataProtocol message for one session. Every method calls
 * ProtoBuilders.buildProtocol with sixteen positional arguments: the constant 1, a message code,
 * the signal id the SignalIdStore returns for that same code, the store's session id, and then
 * twelve payload slots. Each method fills at most one payload slot and leaves the rest null. The
 * login payload goes in the fifth slot, the connect request in the seventh, media packets in the
 * ninth, transfer data in the tenth, time sync in the eleventh and a single integer in the
 * twelfth. The class caches nothing, so each call reads the store again.
 */
package com.zalnolio.framework.protocol;

import com.zalnolio.framework.cache.SignalIdStore;
import com.zalnolio.protobuf.dp.DataProtos;

import java.util.List;

public class ProtocolBuilder {

	/**
	 * Every builder uses this store, so it must be non-null before any build call.
	 */
	SignalIdStore session;

	public ProtocolBuilder(SignalIdStore session) {
		this.session = session;
	}

	/**
	 * 设备登录
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildLogin(int deviceType, String authId,
			String authSecret, String authNonce, String authSign,
			String appId, int appVersion, String appName, String appKey,
			String appPlatform, String userId, String userName) {
		// The login payload joins the device type with auth, app and user sub-messages; the app
		// info always gets 1 as its last argument.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0001, session.getSignalId(0x0001),
				session.getSessionId(),
				ProtoBuilders.buildLogin(
						deviceType,
						ProtoBuilders.buildAuthInfo(authId, authSecret,
								authNonce, authSign),
						ProtoBuilders.buildAppInfo(appId, appVersion, appName,
								appKey, appPlatform, 1),
						ProtoBuilders.buildUserInfo(userId, userName)), null,
				null, null, null, null, null, null, null, null, null, null);
		return proto;
	}

	/**
	 * 登录确认
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildLoginAck(int deviceType, String authId,
			String authSecret, String authNonce, String authSign,
			String appId, int appVersion, String appName, String appKey,
			String appPlatform, String userId, String userName) {
		// Takes the same arguments as buildLogin, but wraps them as a connect request in the
		// seventh slot under code 0x0003.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0003, session.getSignalId(0x0003),
				session.getSessionId(), null, null,
				ProtoBuilders.buildConnectRequest(
						deviceType,
						ProtoBuilders.buildAuthInfo(authId, authSecret,
								authNonce, authSign),
						ProtoBuilders.buildAppInfo(appId, appVersion, appName,
								appKey, appPlatform, 1),
						ProtoBuilders.buildUserInfo(userId, userName)), null,
				null, null, null, null, null, null, null, null);
		return proto;
	}

	/**
	 * 连接会话
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildSessionStart(int chatType,
			int subjectType, int sessionSubjectType,
			List<Integer> targetUserIds, int aspect, int roomId,
			int priority, String keyname, String modulus, int level,
			int recordType, String recordfileKey) {
		// The media packet starts with 1 and 0, as in buildDesktopSessionStart, while both frame
		// builders pass 1 and 1. The session id is passed again inside the packet, and the RSA
		// part is built from keyname and modulus in the packet's eleventh argument.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0006, session.getSignalId(0x0006),
				session.getSessionId(), null, null, null, null, ProtoBuilders
						.buildMediaPacket(1, 0, session.getSessionId(),
								chatType, subjectType, sessionSubjectType,
								targetUserIds, aspect, roomId, priority,
								ProtoBuilders.buildRsa(keyname, modulus), null,
								null, level, recordType, recordfileKey, null),
				null, null, null, null, null, null, null);
		return proto;
	}

	/**
	 * 连接桌面会话
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildDesktopSessionStart(int chatType,
			List<Integer> targetUserIds, int sessionSubjectType,
			String keyname, String modulus, int imgCaptureRatio,
			String displayName, int frameRate, int qualityType,
			int keyInterval, int maxKeyInterval) {
		// Uses the same code and packet start as buildSessionStart. The packet leaves its fourth,
		// fifth, eighth and ninth arguments null, puts chatType sixth and sessionSubjectType
		// tenth, and ends with a desktop config whose first two values are the key intervals and
		// whose fourth and fifth are the frame rate and quality type.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0006, session.getSignalId(0x0006),
				session.getSessionId(), null, null, null, null, ProtoBuilders
						.buildMediaPacket(1, 0, session.getSessionId(), null,
								null, chatType, targetUserIds, null, null,
								sessionSubjectType,
								ProtoBuilders.buildRsa(keyname, modulus), null,
								null, null, imgCaptureRatio, displayName,
								ProtoBuilders.buildDesktopConfig(keyInterval,
										maxKeyInterval, null, frameRate,
										qualityType, null, null, null, null,
										null, null, null)),
				null, null, null, null, null, null, null);
		return proto;
	}

	/**
	 * 发送音视频数据
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildMediaFrame(int chatType,
			int subjectType, int sessionSubjectType,
			List<Integer> targetUserIds, int aspect, int av,
			int ignoreMix, byte[] streamData, int timeStamp, int level,
			int priority, String extFields) {
		// The stream bytes go in the media packet's twelfth argument, followed by the timestamp;
		// the eleventh argument, which holds the RSA part in buildSessionStart, is null, and there
		// is no desktop config.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0007, session.getSignalId(0x0007),
				session.getSessionId(), null, null, null, null, ProtoBuilders
						.buildMediaPacket(1, 1, session.getSessionId(),
								chatType, subjectType, sessionSubjectType,
								targetUserIds, aspect, av, ignoreMix, null,
								streamData, timeStamp, level, priority,
								extFields, null), null,
				null, null, null, null, null, null);
		return proto;
	}

	/**
	 * 发送屏幕分享数据
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildDesktopMediaFrame(int chatType,
			List<Integer> targetUserIds, int sessionSubjectType,
			int mediaType, int dataFormat, byte[] streamData,
			int timeStamp, int ignoreMix, int fps, String extFields,
			int keyInterval, int maxKeyInterval, int maxBandwidth,
			int qualityType, int left, int top,
			int right, int bottom, int x, int y) {
		// Uses the same code and stream position as buildMediaFrame. The desktop config leaves its
		// first two values null and fills the rest with the key intervals, bandwidth, quality and
		// the left, top, right, bottom, x and y values.
		return ProtoBuilders.buildProtocol(
				1,
				0x0007,
				session.getSignalId(0x0007),
				session.getSessionId(),
				null,
				null,
				null,
				null,
				ProtoBuilders.buildMediaPacket(
						1,
						1,
						session.getSessionId(),
						null,
						null,
						chatType,
						targetUserIds,
						sessionSubjectType,
						mediaType,
						dataFormat,
						null,
						streamData,
						timeStamp,
						ignoreMix,
						fps,
						extFields,
						ProtoBuilders.buildDesktopConfig(null, null,
								keyInterval, maxKeyInterval, maxBandwidth,
								qualityType, left, top, right, bottom, x, y)),
				null, null, null, null, null, null, null);
	}

	/**
	 * 发送保持呼吸协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildKeepAlive() {
		// Carries no payload; only the four leading arguments are set.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0008, session.getSignalId(0x0008),
				session.getSessionId(), null, null, null, null, null, null,
				null, null, null, null, null, null);
		return proto;
	}

	/**
	 * 发送透明数据
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildDataPacket(byte[] streamData,
			int timeStamp, int errorHandling) {
		// The transfer data sets only its fifth, sixth and eleventh arguments: the stream bytes,
		// the timestamp and errorHandling.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0009, session.getSignalId(0x0009),
				session.getSessionId(), null, null, null, null, null,
				ProtoBuilders.buildTransferData(null, null, null, null,
						streamData, timeStamp, null, null, null, null,
						errorHandling), null, null,
				null, null, null, null);
		return proto;
	}

	/**
	 * 响应协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildAck(int signalId) {
		// The acknowledged signal id goes in the twelfth slot, the same slot that the control,
		// quality, mute, state and profile builders use for their integer.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0010, session.getSignalId(0x0010),
				session.getSessionId(), null, null, null, null, null, null,
				null, signalId, null, null, null, null);
		return proto;
	}

	/**
	 * 同步时间请求协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildTimedRequest(int sequenceNo,
			int sequenceTotal, int requestType, long timeStamp) {
		// Request and response share the time-sync slot; the request fills the first three fields
		// and the timestamp and leaves the fourth null.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0020, session.getSignalId(0x0020),
				session.getSessionId(), null, null, null, null, null, null,
				ProtoBuilders.buildTimeSync(sequenceNo, sequenceTotal,
						requestType, null, timeStamp), null, null, null, null,
				null);
		return proto;
	}

	/**
	 * 同步时间响应协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildTimedResponse(int sequenceResNo,
			long timestampReq) {
		// The response fills only the fourth field with sequenceResNo and the fifth with the
		// request's timestamp.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0021, session.getSignalId(0x0021),
				session.getSessionId(), null, null, null, null, null, null,
				ProtoBuilders.buildTimeSync(null, null, null, sequenceResNo,
						timestampReq),
				null, null, null, null, null);
		return proto;
	}

	/**
	 * 私有命令协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildControl(int customType) {
		// customType is passed unchanged; no range is checked here.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0030, session.getSignalId(0x0030),
				session.getSessionId(), null, null, null, null, null, null,
				null, customType, null, null, null, null);
		return proto;
	}

	/**
	 * 质量数据请求协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildQualityReport(int qualityType) {
		// qualityType is passed unchanged in the twelfth slot, as in buildControl.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0300, session.getSignalId(0x0300),
				session.getSessionId(), null, null, null, null, null, null,
				null, qualityType, null, null, null, null);
		return proto;
	}

	/**
	 * 麦克风管理请求协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildMuteRequest(boolean muteValue) {
		// The boolean is sent as an integer: true becomes 1 and false becomes 0.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0011, session.getSignalId(0x0011),
				session.getSessionId(), null, null, null, null, null, null,
				null, muteValue ? 1 : 0, null, null, null, null);
		return proto;
	}

	/**
	 * 麦克风管理响应协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildMuteResponse(boolean muteValue) {
		// Same encoding as buildMuteRequest, sent under code 0x0012.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0012, session.getSignalId(0x0012),
				session.getSessionId(), null, null, null, null, null, null,
				null, muteValue ? 1 : 0, null, null, null, null);
		return proto;
	}

	/**
	 * 暂停请求协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildStateRequest(int playOrPause) {
		// playOrPause is passed unchanged; no range is checked here.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0013, session.getSignalId(0x0013),
				session.getSessionId(), null, null, null, null, null, null,
				null, playOrPause, null, null, null, null);
		return proto;
	}

	/**
	 * 暂停响应协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildStateResponse(int playOrPause) {
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0014, session.getSignalId(0x0014),
				session.getSessionId(), null, null, null, null, null, null,
				null, playOrPause, null, null, null, null);
		return proto;
	}

	/**
	 * 请求断开会话协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildCloseRequest() {
		// Like buildKeepAlive, the close, logout and end requests carry no payload and differ only
		// in their code.
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0015, session.getSignalId(0x0015),
				session.getSessionId(), null, null, null, null, null, null,
				null, null, null, null, null, null);
		return proto;
	}

	/**
	 * 身份验证协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildProfileRequest(int userType) {
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0016, session.getSignalId(0x0016),
				session.getSessionId(), null, null, null, null, null, null,
				null, userType, null, null, null, null);
		return proto;
	}

	/**
	 * 请求退出登录协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildLogoutRequest() {
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x0017, session.getSignalId(0x0017),
				session.getSessionId(), null, null, null, null, null, null,
				null, null, null, null, null, null);
		return proto;
	}

	/**
	 * 结束会话请求协议
	 * 
	 * @return DataProtocol
	 */
	public DataProtos.DataProtocol buildEndRequest() {
		DataProtos.DataProtocol proto = ProtoBuilders.buildProtocol(
				1, 0x00bb, session.getSignalId(0x00bb),
				session.getSessionId(), null, null, null, null, null, null,
				null, null, null, null, null, null);
		return proto;
	}
}
