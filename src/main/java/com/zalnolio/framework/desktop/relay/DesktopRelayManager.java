/*
 * Sends and receives desktop relay signalling messages, protobuf DesktopSignalProtocol, over an
 * ObserverDispatcher transport. Outgoing calls go from a public method to ProtocolSender, which
 * builds the message with a SignalMessageFactory bound to the shared DesktopFilter; sendProtocol
 * then serializes it under signalType. Incoming bytes reach protocolListener, which parses those
 * carrying signalType and hands them to ProtocolReceiver. There the filter's handleRequest accepts
 * or discards each message, and the type picks which SessionListener callback fires. The filter
 * holds the session, remote and find ids used in both directions, and release() drops the
 * transport, filter, sender and receiver, so it must be the last call.
 */
package com.zalnolio.framework.desktop.relay;

import android.text.TextUtils;

import com.zalnolio.framework.cache.BaseFilter;
import com.zalnolio.framework.signal.protocol.SignalMessageFactory;
import com.zalnolio.framework.signal.protocol.SignalStatusCodes.CancelReason;
import com.zalnolio.framework.signal.protocol.SignalStatusCodes.DisconnectType;
import com.zalnolio.framework.signal.protocol.SignalStatusCodes.ReconnectMode;
import com.zalnolio.framework.signal.protocol.SignalStatusCodes.RequestResult;
import com.zalnolio.framework.observer.ObserverDispatcher;
import com.zalnolio.framework.settings.SettingsProvider;
import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.framework.utils.RelayUtils;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos.DesktopRequest;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos.DesktopRequestRespond;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos.DesktopServer;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos.DesktopSignalProtocol;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos.DesktopUserInfo;
import com.google.protobuf.InvalidProtocolBufferException;

public class DesktopRelayManager {
	/**
	 * Comes from config.getMediaSettings() in the constructor and is set to null by release();
	 * sendProtocol and findUser test for null before using it.
	 */
	private ObserverDispatcher transport;
	private SettingsProvider config;
	/**
	 * Tag for this manager's messages on the transport; the constructor always replaces this
	 * initial value with its argument, and incoming messages with any other tag are ignored.
	 */
	private short signalType = 0x78F;

	/**
	 * Callbacks fired by ProtocolReceiver, one per accepted incoming type: 161 onRequest, 162
	 * onResult, 163 onForceRequest, 164 onRequestResult, 165 onActionType, 166 onActionCancel, 167
	 * onStateChange, 176 onUserInfo and 177 onSessionInfo.
	 */
	public static interface SessionListener {
		/**
		 * 连接结果
		 * */
		void onRequestResult(String fromGuid, String fromId, String sessionId, String id,
				RequestResult requestResult, String ipv4Address, String ipv6Address,
				int port, int securePort);

		/**
		 * 被请求服务器信息
		 * */
		void onRequest(String fromGuid, String fromId, String sessionId, String id, ReconnectMode type,
				boolean reqForce, String ipv4Address, String ipv6Address,
				int port, int securePort);

		/**
		 * 被请求强制服务器信息
		 * */
		void onForceRequest(String fromGuid, String fromId, String sessionId, String id, boolean reqForce);

		/**
		 * 请求结果
		 * */
		void onResult(String sessionId, String id, String fromGuid, RequestResult requestResult);

		/**
		 * 用户信息请求
		 * */
		void onUserInfo(String fromId, String fromGuid, String sessionId, String id, int osType, int sdkVersionCode,
				String sdkVersion, String osVersion, String userId,
				String username, String key);

		/**
		 * 取消状态
		 * */
		void onStateChange(CancelReason reason);

		/**
		 * Fired for an incoming 166 whose data_int maps to a DisconnectType ordinal.
		 */
		void onActionCancel(DisconnectType disconnectType);

		/**
		 * 对端断开类型
		 * */
		void onActionType(String fromGuid, String fromId, String sessionId, String id,
				DisconnectType disconnectType);

		/**
		 * 用户信息回复
		 * */
		void onSessionInfo(String toGuid, int osType, int sdkVersionCode, String sdkVersion,
				String osVersion, String userId, String username, String key);
	}

	/**
	 * Filter over a RelayCache built with an empty remote GUID; it stores the session, remote,
	 * find and local ids and is also handed to the SignalMessageFactory used for every outgoing
	 * message.
	 */
	private DesktopFilter cache;
	private ProtocolSender sender;
	private ProtocolReceiver receiver;
	private SessionListener sessionListener;

	/**
	 * The filter is created before the sender because the sender's factory is constructed from it.
	 * The observer is registered last, so incoming messages can reach receiver and cache only once
	 * both exist.
	 */
	public DesktopRelayManager(short signalType, SettingsProvider config,
			SessionListener listener, BaseFilter.ServiceStateCallback callback) {
		super();
		this.signalType = signalType;
		this.config = config;
		this.sessionListener = listener;
		this.transport = config.getMediaSettings();
		this.cache = new DesktopFilter(new RelayCache(""), callback);
		this.cache.setLocalGuid(config.getServerAddress());
		this.cache.setLocalId(config.getAccountId());
		sender = new ProtocolSender();
		receiver = new ProtocolReceiver();
		this.transport.addObserver(protocolListener);
	}

	private void Logd(String msg) {
		LogUtil.D("[RelayDesktop]" + msg);
	}

	private void Loge(String msg) {
		LogUtil.E("[RelayDesktop]" + msg);
	}

	/**
	 * Removes the observer before nulling fields so no incoming message reaches a null receiver.
	 * Afterwards any send, stop or session call dereferences a null sender or cache, and a second
	 * release() fails on the null transport.
	 */
	public void release() {
		this.transport.removeObserver(protocolListener);
		transport = null;
		if (this.cache != null) {
			this.cache.clear();
		}
		cache = null;
		sender = null;
		receiver = null;
	}

	/**
	 * Reuses the filter's session id and creates a random compact id only when it is null or
	 * empty, so repeated calls return the same id until setSessionId changes it.
	 */
	public String ensureSessionId() {
		String session = cache.getSessionId();
		if (TextUtils.isEmpty(session)) {
			session = RelayUtils.randomCompactId();
			cache.setSessionId(session);
		}
		return session;
	}

	public synchronized void setSessionId(String sessionId) {
		this.cache.setSessionId(sessionId);
	}

	public void stop() {
		cache.clear();
	}

	public void setRemoteId(String remoteId) {
		this.cache.setRemoteId(remoteId);
	}

	public String getRemoteId() {
		return this.cache.getRemoteId();
	}

	/**
	 * Reads and writes the filter's remote GUID, not the local id set from getAccountId in the
	 * constructor.
	 */
	public String getLocalId() {
		return this.cache.getRemoteGuid();
	}

	public void setLocalId(String localId) {
		this.cache.setRemoteGuid(localId);
	}

	/**
	 * Holds the listener from the latest findUser call; a later call replaces it, and
	 * shouldConsume reports matches to it.
	 */
	private UserFindListener userFindListener;

	/** What the requesting side does in the session (the desktop codec's role), sent in the request's data_int. */
	private int requestRole;

	public void setRequestRole(int role) {
		requestRole = role;
	}

	/** The role that the last request received carried. */
	public int getRequestRole() {
		return requestRole;
	}

	public void sendUserStatus(boolean online) {
		this.sender.sendStatus(online);
	}

	public void sendRequest(ReconnectMode reqType, boolean reqForce,
			String ipv4Address, String ipv6Address, int port, int securePort) {
		this.sender.sendRequest(reqType, reqForce, ipv4Address, ipv6Address,
				port, securePort);
	}

	public void sendUserInfo() {
		this.sender.sendSignal(config.getOsType(), config.getFrameRate(),
				config.getSdkVersion(), config.getOsVersion(),
				config.getAccountId(), config.getUserName(), config
						.getCredentials().accountKey);
	}

	public void sendUserInfoAck() {
		this.sender.sendSignalAck(config.getOsType(), config.getFrameRate(),
				config.getSdkVersion(), config.getOsVersion(),
				config.getAccountId(), config.getUserName(), config
						.getCredentials().accountKey);
	}


	public void sendUserInfoTo(String toId, String sessionId) {
		this.sender.sendUserInfo(toId, sessionId,config.getOsType(), config.getFrameRate(),
				config.getSdkVersion(), config.getOsVersion(),
				config.getAccountId(), config.getUserName(), config
						.getCredentials().accountKey);
	}
	
	public void sendFindUser(String remoteSessionId, String sessionId,
			String remoteDeviceId) {
		this.sender.sendUserDetail("", remoteSessionId, sessionId, remoteDeviceId,
				config.getOsType(), config.getFrameRate(),
				config.getSdkVersion(), config.getOsVersion(),
				config.getAccountId(), config.getUserName(), config
						.getCredentials().accountKey);
	}

	/**
	 * Sends the enum's numeric result and its description rather than the enum itself; the
	 * receiver maps the number back by ordinal.
	 */
	public void sendResult(RequestResult requestResult) {
		this.sender.sendError(requestResult.getResult(),
				requestResult.getDescription());
	}
	
	/**
	 * The sender takes remoteId before remoteSessionId, so the first two arguments are swapped on
	 * the way through; sendConnectResultTo and sendActionTypeTo do the same.
	 */
	public void sendResultTo(String remoteSessionId, String remoteId, String sessionId,
			String remoteDeviceId, RequestResult requestResult) {
		this.sender.sendFailure(remoteId, remoteSessionId, sessionId, remoteDeviceId, requestResult.getResult(),
				requestResult.getDescription());
	}

	public void sendConnectResult(RequestResult requestResult,
			String ipv4Address, String ipv6Address, int port, int securePort) {
		this.sender.sendConnectInfo(requestResult.getResult(),
				requestResult.getDescription(), ipv4Address, ipv6Address, port, securePort);
	}

	public void sendConnectResultTo(String remoteSessionId, String remoteId, String sessionId, String remoteDeviceId,
			RequestResult requestResult, String ipv4Address, String ipv6Address, int port,
			int securePort) {
		this.sender.sendConnectServer(remoteId, remoteSessionId, sessionId, remoteDeviceId, requestResult.getResult(),
				requestResult.getDescription(), ipv4Address, ipv6Address,
				port, securePort);
	}

	public void sendStateChange(CancelReason cancelReason) {
		this.sender.sendReason(cancelReason.getValue());
	}

	public void sendStateChangeTo(String sessionId, String remoteId, String deviceId, CancelReason cancelReason) {
		this.sender.sendTypeAck(remoteId, sessionId, deviceId, cancelReason.getValue());
	}

	public void sendActionType(DisconnectType disconnectType) {
		this.sender.sendType(disconnectType.getType());
	}

	public void sendActionTypeTo(String remoteSessionId, String remoteId, String sessionId, DisconnectType disconnectType) {
		this.sender.sendTypeNotice(remoteId, remoteSessionId, sessionId, disconnectType.getType());
	}

	public void sendActionCancel(DisconnectType disconnectType) {
		this.sender.sendCancelType(disconnectType.getType());
	}

	/**
	 * Drops the message without logging an error when transport is null, which is the case after
	 * release(). The from and to ids for the transport are read from the built protocol, so the
	 * factory decides the addressing.
	 */
	private void sendProtocol(DesktopSignalProtocol protocol, boolean reliable) {
		Logd("desktop relay session send protocol -> 0x"
				+ Integer.toHexString(protocol.getType()));
		if (transport != null) {
			transport.sendMessage(signalType, protocol.toByteArray(), protocol.getFromId(), protocol.getToId(), reliable);
		}
	}

	/**
	 * Maps a wire integer to the enum constant at that ordinal, or null when out of range, so an
	 * unknown value makes the receiver drop the message instead of throwing. Example with three
	 * constants: 2 gives values[2], while 3 or -1 gives null.
	 */
	private static <T> T enumAt(T[] values, int ordinal) {
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
	}

	/**
	 * Types 165 and 166 go out unreliable and every other type reliable; sendRequest does not use
	 * this and decides by its ReconnectMode instead.
	 */
	private boolean isReliable(int type) {
		switch (type) {
		case 165:
		case 166:
			return false;
		default:
			return true;
		}
	}

	public static interface UserFindListener {
		void onUserFound(String remoteDeviceId, boolean onLine);
	}

	/**
	 * Stores a fresh random find id in the filter before notifying the transport, so shouldConsume
	 * can match the reply to this lookup. With a null transport the listener is still stored but
	 * no lookup is sent.
	 */
	public void findUser(String deviceId, UserFindListener userFindListener) {
		this.userFindListener = userFindListener;
		if (transport != null) {
			String findId = RelayUtils.randomKey();
			cache.setFindId(findId);
			transport.notifyEvent(findId, deviceId);
		}
	}

	/**
	 * Each method builds one message with the factory and passes it to sendProtocol; reliability
	 * comes from isReliable applied to the built message's type, except in sendRequest.
	 */
	class ProtocolSender {
		private SignalMessageFactory builder;

		public ProtocolSender() {
			// Runs inside the outer constructor after cache is assigned, so the factory receives
			// the live filter rather than null.
			this.builder = new SignalMessageFactory(cache);
		}

		private void dispatch(DesktopSignalProtocol protocol, boolean reliable) {
			DesktopRelayManager.this.sendProtocol(protocol, reliable);
		}

		public void sendRequest(ReconnectMode reqType, boolean reqForce,
				String ipv4Address, String ipv6Address, int port, int securePort) {
			// The built request is copied to set data_int to requestRole, which the peer stores
			// back into its own requestRole when it accepts a 161.
			DesktopSignalProtocol protocol = this.builder.buildRequestWithServer(
					reqType.getValue(), reqForce, ipv4Address, ipv6Address, port,
					securePort).toBuilder().setDataInt(requestRole).build();
			// Only ReconnectMode.NORMAL requests are sent reliably; every other mode goes out
			// unreliable.
			dispatch(protocol, reqType == ReconnectMode.NORMAL);
		}

		public void sendSignal(int osType, int frameRate, String sdkVersion,
				String osVersion, String username, String userId, String key) {
			DesktopSignalProtocol protocol = this.builder
					.buildUserInfoRequest(osType, frameRate, sdkVersion,
							osVersion, username, userId, key);
			dispatch(protocol, isReliable(protocol.getType()));
		}

		public void sendSignalAck(int osType, int frameRate, String sdkVersion,
				String osVersion, String username, String userId, String key) {
			DesktopSignalProtocol protocol = this.builder
					.buildUserInfoReply(osType, frameRate, sdkVersion,
							osVersion, username, userId, key);
			dispatch(protocol, isReliable(protocol.getType()));
		}
		
		
		public void sendUserInfo(String remoteId, String sessionId, int osType,
				int frameRate, String sdkVersion, String osVersion,
				String username, String userId, String key) {
			DesktopSignalProtocol protocol = this.builder
					.buildUserInfoRequestAlt(remoteId,sessionId, osType, frameRate, sdkVersion,
							osVersion, username, userId, key);
			dispatch(protocol, isReliable(protocol.getType()));
		}

		public void sendUserDetail(String remoteId, String remoteSessionId, String sessionId,
				String remoteDeviceId, int osType, int frameRate,
				String sdkVersion, String osVersion, String username,
				String userId, String key) {
			DesktopSignalProtocol protocol = this.builder
					.buildUserInfoReplyAlt(remoteId, remoteSessionId, sessionId, remoteDeviceId, osType, frameRate,
							sdkVersion, osVersion, username, userId, key);
			dispatch(protocol, isReliable(protocol.getType()));
		}

		public void sendFailure(String remoteId, String remoteSessionId, String sessionId, String remoteDeviceId,
				int requestResult, String errorMsg) {
			DesktopSignalProtocol protocol = this.builder.buildRequestRespondAlt(remoteId, remoteSessionId,
					sessionId, remoteDeviceId,
					            requestResult, errorMsg);
			dispatch(protocol, isReliable(protocol.getType()));
		}

		public void sendError(int requestResult, String errorMsg) {
			DesktopSignalProtocol protocol = this.builder
					.buildRequestRespondMessage(requestResult, errorMsg);
			dispatch(protocol, isReliable(protocol.getType()));
		}

		public void sendStatus(boolean reqForce) {
			DesktopSignalProtocol protocol = this.builder.buildCancelRequest(reqForce);
			dispatch(protocol, isReliable(protocol.getType()));
		}

		public void sendConnectInfo(int requestResult, String errorMsg,
				String ipv4Address, String ipv6Address, int port, int securePort) {
			DesktopSignalProtocol protocol = this.builder
					.buildRespondWithServer(requestResult, errorMsg,
							ipv4Address, ipv6Address, port, securePort);
			dispatch(protocol, isReliable(protocol.getType()));
		}

		public void sendConnectServer(String remoteId, String remoteSessionId, String sessionId, String remoteDeviceId,
				int requestResult, String errorMsg, String ipv4Address,
				String ipv6Address, int port, int securePort) {
			DesktopSignalProtocol protocol = this.builder.buildRespondWithServerAlt(remoteId, remoteSessionId, sessionId, remoteDeviceId,
					requestResult, errorMsg, ipv4Address, ipv6Address, port,
					securePort);
			dispatch(protocol, isReliable(protocol.getType()));
		}

		public void sendReason(int type) {
			DesktopSignalProtocol protocol = this.builder.sendIntNotice(type);
			dispatch(protocol, isReliable(protocol.getType()));
		}

		public void sendTypeAck(String remoteId, String remoteSessionId, String sessionId, int type) {
			DesktopSignalProtocol protocol = this.builder.sendIntNoticeAlt(remoteId, remoteSessionId, sessionId, type);
			dispatch(protocol, isReliable(protocol.getType()));
		}

		public void sendCancelType(int type) {
			DesktopSignalProtocol protocol = this.builder.sendIntAck(type);
			dispatch(protocol, isReliable(protocol.getType()));
		}

		public void sendType(int type) {
			DesktopSignalProtocol protocol = this.builder.sendIntData(type);
			dispatch(protocol, isReliable(protocol.getType()));
		}

		public void sendTypeNotice(String remoteId, String remoteSessionId, String sessionId, int type) {
			DesktopSignalProtocol protocol = this.builder.sendIntDataAlt(remoteId, remoteSessionId, sessionId, type);
			dispatch(protocol, isReliable(protocol.getType()));
		}

	}

	/**
	 * Turns an accepted incoming message into at most one SessionListener callback chosen by type.
	 */
	class ProtocolReceiver {
		/**
		 * Types without a case, enum values out of range and a null sessionListener all end with
		 * no callback; the message is still consumed by protocolListener.
		 */
		public void receive(DesktopSignalProtocol protocol) {
			Logd("desktop relay session receiver protocol -> 0x "
					+ Integer.toHexString(protocol.getType()));
			String remoteSessionId = protocol.getSessionId();
			int type = protocol.getType();
			String remoteId = protocol.getId();
			String fromId = protocol.getFromId();
			String toDeviceId = protocol.getToId();
			String fromDeviceId = protocol.getFromGuid();
			String localId = protocol.getToGuid();
			// The filter sees all routing ids and the type; when it returns false nothing after
			// this point runs, so requestRole and every callback stay untouched.
			if (!cache.handleRequest(remoteSessionId, fromId, toDeviceId, localId, fromDeviceId, remoteId, type, protocol)) {
				Loge("signal discard");
				return;
			}
			switch (type) {
			case 161: {
				DesktopRequest request = protocol.getRequest();
				int reqType = request.getType();
				boolean reqForce = request.getIsForce();
				DesktopServer server = request.getServer();
				String ipv4Address = server.getIpv4Address();
				String ipv6Address = server.getIpv6Address();
				int port = server.getPort();
				int securePort = server.getSslPort();
				// Stored before the mode check, so a 161 with an unknown mode is discarded but
				// still changes the stored role.
				requestRole = protocol.getDataInt();
				// The request's type field is read as a ReconnectMode ordinal; out-of-range values
				// are discarded.
				ReconnectMode mode = enumAt(ReconnectMode.values(), reqType);
				if (mode == null) {
					Loge("signal discard");
					break;
				}
				if (sessionListener != null)
					sessionListener.onRequest(fromDeviceId, fromId, remoteSessionId, remoteId, mode, reqForce,
							ipv4Address, ipv6Address, port, securePort);
			}
				break;
			case 162: {
				DesktopRequestRespond requestRespond = protocol
						.getRequestRespond();
				int requestResult = requestRespond.getResult();
				requestRespond.getDescription();
				// The result code is a RequestResult ordinal; the description read above is not
				// passed on.
				RequestResult result = enumAt(RequestResult.values(), requestResult);
				if (result == null) {
					Loge("signal discard");
					break;
				}
				if (sessionListener != null)
					sessionListener.onResult(remoteSessionId, remoteId, fromDeviceId,
							result);
			}
				break;
			case 163: {
				DesktopRequest request = protocol.getRequest();
				boolean reqForce = request.getIsForce();
				if (sessionListener != null)
					sessionListener.onForceRequest(fromDeviceId, fromId, remoteSessionId, remoteId, reqForce);
			}
				break;
			case 164: {
				DesktopRequestRespond requestRespond = protocol
						.getRequestRespond();
				int requestResult = requestRespond.getResult();
				requestRespond.getDescription();
				DesktopServer server = requestRespond.getServer();
				String ipv4Address = server.getIpv4Address();
				String ipv6Address = server.getIpv6Address();
				int port = server.getPort();
				int securePort = server.getSslPort();
				RequestResult result = enumAt(RequestResult.values(), requestResult);
				if (result == null) {
					Loge("signal discard");
					break;
				}
				if (sessionListener != null)
					sessionListener.onRequestResult(fromDeviceId, fromId, remoteSessionId, remoteId,
							result,
							ipv4Address, ipv6Address, port, securePort);
			}
				break;
			case 165: {
				int resultStatus = protocol.getDataInt();
				// data_int is read as a DisconnectType ordinal here and for 166, while 167 reads
				// it as a CancelReason ordinal.
				DisconnectType disconnectType = enumAt(DisconnectType.values(), resultStatus);
				if (disconnectType == null) {
					Loge("signal discard");
					break;
				}
				if (sessionListener != null)
					sessionListener.onActionType(fromDeviceId, fromId, remoteSessionId, remoteId,
							disconnectType);
			}
				break;
			case 166: {
				int reason = protocol.getDataInt();
				DisconnectType disconnectType = enumAt(DisconnectType.values(), reason);
				if (disconnectType == null) {
					Loge("signal discard");
					break;
				}
				if (sessionListener != null)
					sessionListener.onActionCancel(disconnectType);
			}
				break;
			case 167: {
				int ackReason = protocol.getDataInt();
				CancelReason cancelReason = enumAt(CancelReason.values(), ackReason);
				if (cancelReason == null) {
					Loge("signal discard");
					break;
				}
				if (sessionListener != null)
					sessionListener.onStateChange(cancelReason);
			}
				break;
			case 176: {
				DesktopUserInfo userInfo = protocol.getUserInfo();
				int osType = userInfo.getOsType();
				int sdkVersionCode = userInfo.getSdkVersionCode();
				String sdkVersion = userInfo.getSdkVersion();
				String osVersion = userInfo.getOsVersion();
				String userId = userInfo.getAccountId();
				String username = userInfo.getUserName();
				String key = userInfo.getAccountKey();
				// Unlike 177, this passes the sender's ids and session id so the listener can
				// answer the requester.
				if (sessionListener != null)
					sessionListener.onUserInfo(fromId, fromDeviceId, remoteSessionId, remoteId, osType, sdkVersionCode,
							sdkVersion, osVersion, userId, username, key);
			}
				break;
			case 177: {
				DesktopUserInfo userInfo = protocol.getUserInfo();
				int osType = userInfo.getOsType();
				int sdkVersionCode = userInfo.getSdkVersionCode();
				String sdkVersion = userInfo.getSdkVersion();
				String osVersion = userInfo.getOsVersion();
				String userId = userInfo.getAccountId();
				String username = userInfo.getUserName();
				String key = userInfo.getAccountKey();
				// Only the receiving GUID is passed along with the user info; the sender's ids and
				// session id are not.
				if (sessionListener != null)
					sessionListener.onSessionInfo(localId, osType, sdkVersionCode,
							sdkVersion, osVersion, userId, username, key);
			}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Initialized as a field before the constructor body runs, so the constructor can register it.
	 * onProtocolReceived returns true only when a message with this manager's tag parses and is
	 * passed to the receiver, even if the filter then discards it; other tags and parse failures
	 * return false.
	 */
	private ObserverDispatcher.ObserverListener protocolListener = new ObserverDispatcher.ObserverListener() {

		@Override
		public boolean onProtocolReceived(int type, byte[] data) {
			if (type == signalType) {
				try {
					DesktopSignalProtocol protocol = DesktopSignalProtocol
							.parseFrom(data);
					DesktopRelayManager.this.receiver.receive(protocol);
					return true;
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		// Returns true only when the filter's matchUser accepts findId and toDeviceId; only then
		// is the stored find listener told the device id and online flag.
		@Override
		public boolean shouldConsume(String findId, String toDeviceId,
				boolean onLine) {
			boolean result = cache.matchUser(findId, toDeviceId);
			if (result) {
				Logd("RequestManager find user <findId=" + findId
						+ ",userId=" + toDeviceId + ",online=" + onLine + ">");
				if (userFindListener != null) {
					userFindListener.onUserFound(toDeviceId, onLine);
				}
			}
			return result;
		}

	};

}
