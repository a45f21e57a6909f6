package com.zalnolio.framework.camera.cache;

import android.text.TextUtils;

import com.zalnolio.framework.cache.SignalIdStore;
import com.zalnolio.framework.connection.BaseSession;
import com.zalnolio.framework.connection.ConnectorConfig;
import com.zalnolio.framework.protocol.LoginResults.LoginResult;
import com.zalnolio.framework.protocol.ProtocolBuilder;
import com.zalnolio.framework.utils.HeartbeatTimer;
import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.protobuf.dp.DataProtos.ConnectRequestNotify;
import com.zalnolio.protobuf.dp.DataProtos.ConnectRequestRespond;
import com.zalnolio.protobuf.dp.DataProtos.DataAppInfo;
import com.zalnolio.protobuf.dp.DataProtos.DataLoginRespond;
import com.zalnolio.protobuf.dp.DataProtos.DataProtocol;
import com.zalnolio.protobuf.dp.DataProtos.DataServerInfo;
import com.zalnolio.protobuf.dp.DataProtos.DataUserInfo;
import com.zalnolio.protobuf.dp.DataProtos.Graphic;
import com.zalnolio.protobuf.dp.DataProtos.RSA;
import com.zalnolio.protobuf.dp.DataProtos.SDP;
import com.google.protobuf.AbstractMessage;
import com.google.protobuf.ByteString;

import java.util.List;

/**
 * Session state moves idle to connecting in connect, connecting to connected in onConnected, and
 * back to idle in resetSession.
 */
class CameraSession extends BaseSession implements CameraCallback {
	private HeartbeatTimer heartbeat;
	private Object stateLock = new Object();

	private State state = State.idle;

	private CameraClientListener listener;

	private ProtocolBuilder protocolBuilder;

	private SignalIdStore signalManager;

	// 会话唯一标识
	private String sessionId2;

	private static enum State {
		idle, connecting, connected
	}

	@Override
	public void onMessageReceived(Object o) {
		handleProtocol((DataProtocol) o);
	}

	@Override
	public void queueUrgentMessage(AbstractMessage message) {
		sendToServer((DataProtocol) message);
	}

	@Override
	public void queueMessage(AbstractMessage message) {
		sendToClient((DataProtocol) message);
	}

	/**
	 * A null or empty session id throws NullPointerException in both cases.
	 */
	public CameraSession(String sessionId) {
		if(TextUtils.isEmpty(sessionId)){
			throw new NullPointerException("CameraSession sessionId is null");
		}
		sessionId2 = sessionId;
		setState(State.idle);

		// The message builder shares this signal store with handleProtocol, so ids stamped on sent
		// messages and ids checked on received ones come from one place.
		signalManager = new CameraCacheConfig(sessionId);
		
		protocolBuilder = new ProtocolBuilder(signalManager);
	}

	public void Logd(String msg) {
		LogUtil.D("[CameraSession]" + msg);
	}

	public void Loge(String msg) {
		LogUtil.E("[CameraSession]" + msg);
	}

	/**
	 * State sits behind its own lock rather than the instance monitor, so isIdle and isConnected
	 * can be read from callback threads without waiting on a synchronized connect or disconnect.
	 */
	public void setState(State state) {
		synchronized (stateLock) {
			this.state = state;
		}
	}

	@Override
	public boolean isIdle() {
		synchronized (stateLock) {
			return this.state == State.idle;
		}
	}

	public boolean isConnected() {
		synchronized (stateLock) {
			return this.state == State.connected;
		}
	}

	@Override
	public void release() {
		disconnect();
		signalManager.clearAll();
		// Once released, getSessionId returns null, so handleProtocol drops every incoming
		// message.
		sessionId2 = null;
	}

	@Override
	public void setListener(CameraClientListener listener) {
		this.listener = listener;
	}

	@Override
	public String getSessionId() {
		return sessionId2;
	}

	@Override
	public synchronized void connect(String host, int port) {
		Logd("camera session start connect " + host + "/" + port);
		
		if (!isIdle()) {
			Loge("camera connect is not idle status");
			return;
		}
		
		setState(State.connecting);
		ConnectorConfig<DataProtocol> config = buildConnectRequest(host, port,
				null, null);
		
		// The signal store gets the session id before the connection opens, so it is set when the
		// first reply arrives.
		signalManager.setSessionId(sessionId2);
		
		// False here because no username or password is given; the four-argument connect passes
		// true.
		super.connectSession(sessionId2, false, config);
	}

	@Override
	public synchronized void connect(String host, int port, String username, String password) {
		Logd("camera session start connect " + host + "/" + port + "/"
				+ username);
		
		if (!isIdle()) {
			Loge("camera connect is not idle status");
			return;
		}
		
		setState(State.connecting);
		ConnectorConfig<DataProtocol> config = buildConnectRequest(host, port,
				username, password);
		
		signalManager.setSessionId(sessionId2);
		
		super.connectSession(sessionId2, true, config);
	}

	@Override
	public synchronized void disconnect() {
		Loge("disconnect");

		if (isIdle()) {
			Loge("camera disconnect is idle status");
			return;
		}

		resetSession();
	}

	/**
	 * State goes to idle first, so any heartbeat tick or send made during teardown is dropped by
	 * the connected check in sendToClient and sendToServer.
	 */
	private synchronized void resetSession(){
		setState(State.idle);
		stopHeartbeat();
		super.disconnect();
	}
	
	private static ConnectorConfig<DataProtocol> buildConnectRequest(
			String ip, int port, String username, String password) {
		ConnectorConfig<DataProtocol> config = new ConnectorConfig<>();
		config.host = ip;
		config.port = port;
		config.messageClass = DataProtocol.class;
		config.type = 143;
		config.sendTimeout = 142;
		config.username = username;
		config.password = password;
		// This receive timeout equals the heartbeat period set in startHeartbeat.
		config.receiveTimeout = 60000;
		return config;
	}

	@Override
	public void onConnected() {
		super.onConnected();

		// State becomes connected only after the base class has handled the event; sends made
		// before this point are dropped.
		setState(State.connected);

		if (listener != null) {
			listener.onConnectResult(CameraClientListener.CallResult.SUCCESS);
		}
	}

	/**
	 * Only the first failure is reported to the listener. Once resetSession has set the state to
	 * idle, later errors, or errors after a user disconnect, return here silently.
	 */
	@Override
	public void onConnectError() {
		Loge("Connect Failed");
		
		if (isIdle()) {
			Loge("camera disconnect is idle status");
			return;
		}
		
		resetSession();

		if (listener != null) {
			listener.onConnectResult(CameraClientListener.CallResult.FAILED);
		}
	}

	@Override
	public void onTimeout() {
		Loge("Connect timeout");
		
		if (isIdle()) {
			Loge("camera disconnect is idle status");
			return;
		}
		
		resetSession();

		if (listener != null) {
			listener.onConnectResult(CameraClientListener.CallResult.TIMEOUT);
		}
	}

	@Override
	public void onWriteError() {
		Loge("Connect exception");
		
		if (isIdle()) {
			Loge("camera disconnect is idle status");
			return;
		}
		
		resetSession();

		if (listener != null) {
			listener.onConnected();
		}
	}

	/**
	 * 发送用户登录请求
	 */
	@Override
	public void sendLogin(int connectType, String hostId,
								   String appName, String appGuid, String clientId, String osType, int osVersion,
								   String password, String appId, String appVersion, String model,
								   String others) {
		DataProtocol dataProtocol = protocolBuilder.buildLogin(connectType,
				appName, hostId, appGuid, clientId, osType, osVersion,
				password, appId, appVersion, model, others);

		sendToServer(dataProtocol);
	}

	/**
	 * 发送用户登录请求确认请求
	 */
	@Override
	public void sendLoginAck(int connectType, String hostId,
									String appName, String appGuid, String clientId, String osType,
									int osVersion, String password, String appId, String appVersion,
									String model, String others) {
		DataProtocol dataProtocol = protocolBuilder.buildLoginAck(connectType,
				appName, hostId, appGuid, clientId, osType, osVersion,
				password, appId, appVersion, model, others);

		sendToServer(dataProtocol);
	}

	/**
	 * 发送会话请求，ssl 标志取自当前连接
	 */
	@Override
	public void sendSdpRequest(
														 int requestType, int desktopCount, int currentDesktop,
														 List<Integer> formats, int width, int height, String appId,
														 String appVersion, int osVersion, int OsType, String model) {
		// The ssl field is 1 when the current connection is secure and 0 otherwise.
		DataProtocol dataProtocol = protocolBuilder.buildSessionStart(
				requestType, desktopCount, currentDesktop,
				formats, width, height, isSecure() ? 1 : 0, appId,
				appVersion, osVersion, OsType, model);

		sendToClient(dataProtocol);
	}

	/**
	 * 发送带 AES 密钥的会话数据，ssl 标志取自当前连接
	 */
	@Override
	public void sendSdpResponse(
															int requestType, int desktopCount, int currentDesktop,
															List<Integer> formats, int width, int height, byte[] aeskey,
															int format, int osVersion, int OsType, String model) {
		DataProtocol dataProtocol = protocolBuilder.buildMediaFrame(
				requestType, desktopCount, currentDesktop,
				formats, width, height, isSecure() ? 1 : 0, aeskey,
				format, osVersion, OsType, model);

		sendToClient(dataProtocol);
	}

	/**
	 * 发送心跳请求
	 */
	@Override
	public void start() {
		DataProtocol dataProtocol = protocolBuilder.buildKeepAlive();
		sendToClient(dataProtocol);
	}

	@Override
	public void sendBytes(byte[] data, int remainder) {
		// The packet length always comes from the array itself; a null array throws
		// NullPointerException.
		int length = data.length;
		DataProtocol dataProtocol = protocolBuilder.buildDataPacket(data,
				length, remainder);
		sendToClient(dataProtocol);
	}

	@Override
	public void clearSession(int remainder) {
		DataProtocol dataProtocol = protocolBuilder.buildAck(remainder);

		sendToClient(dataProtocol);
	}

	@Override
	public DataProtocol getNextData(boolean num) {
		// The built message is returned even when it was dropped because the session is not
		// connected.
		DataProtocol dataProtocol = protocolBuilder.buildMuteRequest(num);

		sendToClient(dataProtocol);

		return dataProtocol;
	}

	@Override
	public void setMuted(boolean num) {
		DataProtocol dataProtocol = protocolBuilder.buildMuteResponse(num);

		sendToClient(dataProtocol);
	}

	@Override
	public DataProtocol getData(int status) {
		DataProtocol dataProtocol = protocolBuilder.buildStateRequest(status);

		sendToClient(dataProtocol);

		return dataProtocol;
	}

	@Override
	public void pauseTransfer(int remainder) {
		DataProtocol dataProtocol = protocolBuilder
				.buildStateResponse(remainder);

		sendToClient(dataProtocol);
	}

	@Override
	public DataProtocol getPendingData() {
		DataProtocol dataProtocol = protocolBuilder.buildCloseRequest();

		sendToClient(dataProtocol);

		return dataProtocol;
	}

	@Override
	public void resumeTransfer(int remainder) {
		DataProtocol dataProtocol = protocolBuilder
				.buildProfileRequest(remainder);

		sendToClient(dataProtocol);
	}

	/**
	 * 注销登录
	 */
	@Override
	public void stop() {
		DataProtocol dataProtocol = protocolBuilder.buildLogoutRequest();

		sendToServer(dataProtocol);
	}
	
	@Override
	public void sendData(DataProtocol dataProtocol) {
		sendToClient(dataProtocol);
	}
	
	private void sendHeartbeat() {
		DataProtocol dataProtocol = protocolBuilder.buildEndRequest();

		sendToServer(dataProtocol);
	}
	
	/**
	 * The timer is created once and reused. Both the login response (type 2) and the connect
	 * response (type 4) call this method. A new timer is built only after stopHeartbeat has
	 * cleared the old one.
	 */
	private void startHeartbeat() {
		if (heartbeat == null) {
			Logd("send heartbeat to server");
			heartbeat = new HeartbeatTimer(0, 60000);
			heartbeat.setTickListener(new HeartbeatTimer.TickListener() {
				@Override
				public void onTick() {
					Logd("send camera heartbeat to server");
					// Ticks go through sendToServer, so they are dropped whenever the session is
					// not connected.
					sendHeartbeat();
				}
			});
		}

		if (heartbeat != null) {
			heartbeat.start();
		}
	}

	private void stopHeartbeat() {
		if (heartbeat != null) {
			heartbeat.cancel();
			// Cleared so the next startHeartbeat builds a fresh timer instead of restarting a
			// cancelled one.
			heartbeat = null;
		}
	}
	
	/**
	 * Outgoing messages are dropped silently unless the state is connected, and that includes the
	 * connecting state.
	 */
	public void sendToClient(DataProtocol msg) {
		if (!isConnected()) {
			Logd("send protobuf to client is not connected");
			return;
		}

		// Types 9 and 16 are kept out of this log, the same two that handleSignal leaves out of
		// its log.
		if (msg.getType() != 9
				&& msg.getType() != 16) {
			Logd("camera session protocol to client, protoBuf =  0x"
					+ Integer.toHexString(msg.getType()));
		}

		// This calls the base class directly, because this class overrides queueMessage to come
		// back here, and calling it would recurse without end.
		super.queueMessage(msg);
	}

	public void sendToServer(DataProtocol msg) {
		if (!isConnected()) {
			Loge("sendprotobuftoserver is not connected");
			return;
		}

		Logd("camera session protocol to server, protoBuf =  0x"
				+ Integer.toHexString(msg.getType()));
		// This calls the base class directly for the same reason; the overridden
		// queueUrgentMessage leads back to this method.
		super.queueUrgentMessage(msg);
	}

	/**
	 * A message is dispatched only if its session id equals this session's id and the signal store
	 * accepts its id for that type. Anything else is logged and dropped.
	 */
	public void handleProtocol(DataProtocol protoBuf) {
		if(protoBuf == null){
			return;
		}
		
		String sessionId = protoBuf.getSessionId();
		String signalId = protoBuf.getId();
		int signalType = protoBuf.getType();

		if(sessionId == null || !sessionId.equals(getSessionId())){//sessionId 不同
			Loge("sessionId is different.signle type = " + Integer.toHexString(signalType) 
					+ ",<Local:"+getSessionId() + ",remote:" + sessionId+">");
			return;
		}
		
		if(!signalManager.checkSignalId(signalId, signalType)){//signalId不同
			Loge("signalId is different.signle type = " + Integer.toHexString(signalType) 
					+ ",<Local:"+signalManager.getSignalId(signalType)+ ",remote:" + signalId+">");
			return;
		}
		
		handleSignal(signalType, protoBuf);
	}

	private void handleSignal(int type, DataProtocol dataProtocol) {
		if (type != 9 && type != 16) {
			Logd("handle camera session SignalProtocol -> 0x" + Integer.toHexString(type));
		}
		
		switch (type) {
		case 2:// 登录请求响应
			DataLoginRespond dataLoginRespond = dataProtocol.getLoginRespond();
			int result = dataLoginRespond.getResult();
			String description = dataLoginRespond.getDescription();
			if (result == LoginResult.SUCCESS.getResult()) {
				DataServerInfo dataServerInfo = dataLoginRespond.getServerInfo();
				String ipv4 = dataServerInfo.getIpv4();
				String ipv6 = dataServerInfo.getIpv6();
				int port = dataServerInfo.getPort();
				int tlsPort = dataServerInfo.getTlsPort();

				startHeartbeat();// 本地发送心跳包
				if (listener != null) {
					listener.onServerInfo(ipv4, ipv6, port, tlsPort);
				}
				
			} else {
				if (listener != null) {
					// The result is used as an index into LoginResult.values(), so server result
					// codes must equal enum ordinals. A value outside that range throws
					// ArrayIndexOutOfBoundsException.
					listener.onRequestFailed(LoginResult.values()[result]);
				}
			}
			
			break;
		case 4:// 连接请求响应
			ConnectRequestRespond dataConnectRequestRespond = dataProtocol.getConnectRequestRespond();
			int connectResult = dataConnectRequestRespond.getResult();
			String connectDescription = dataConnectRequestRespond.getDescription();
			if (connectResult == LoginResult.SUCCESS.getResult()) {
				DataAppInfo dataAppInfo = dataConnectRequestRespond.getAppInfo();
				String packageName = dataAppInfo.getPackageName();
				int osType = dataAppInfo.getOsType();
				String osVersion = dataAppInfo.getOsVersion();
				String appName = dataAppInfo.getAppName();
				String appGuid = dataAppInfo.getAppGuid();
				int protocolVsision = dataAppInfo.getProtocolVersion();
				if (listener != null) {
					listener.onAppInfo(packageName,
							osType, osVersion, appName, appGuid);
				}

				DataUserInfo dataUserInfo = dataConnectRequestRespond.getUserInfo();
				String userName = dataUserInfo.getUserName();
				String hostId = dataUserInfo.getAccountId();
				if (listener != null) {
					listener.onSessionInfo(userName, hostId);
				}
				
				startHeartbeat();// 本地发送心跳包
				if (listener != null) {
					listener.onDisconnected();
				}

			} else {
				if (listener != null) {
					listener.onRequestFailed(LoginResult.values()[connectResult]);
				}
			}
			
			break;
		case 5: {
			ConnectRequestNotify dataConnectRequestNotify = dataProtocol.getConnectRequestNotify();
			int connectRequestResult = dataConnectRequestNotify.getResult();
			
			// A result of 0 reports failure and ends handling; app and user info are read only for
			// other results.
			if (connectRequestResult == 0) {
				if (listener != null) {
					listener.onLoginFailed();
				}
				return;
			}
			
			DataAppInfo appInfo = dataConnectRequestNotify.getAppInfo();
			String packageName = appInfo.getPackageName();
			int osType = appInfo.getOsType();
			String osVersion = appInfo.getOsVersion();
			String appName = appInfo.getAppName();
			String appGuid = appInfo.getAppGuid();
			int protocolVsision = appInfo.getProtocolVersion();
			if (listener != null) {
				listener.onAppInfo(packageName, osType, osVersion, appName, appGuid);
			}

			DataUserInfo userInfo = dataConnectRequestNotify.getUserInfo();
			String userName = userInfo.getUserName();
			String hostId = userInfo.getAccountId();
			if (listener != null) {
				listener.onSessionInfo(userName, hostId);
			}
			
			if (listener != null) {
				listener.onLoginSuccess();
			}
			
			break;
		}
		case 6:// SDP交换（带 RSA 公钥）
			SDP dataSDP_M2C = dataProtocol.getSdp();
			int exchangeType = dataSDP_M2C.getType();
			int requestType = dataSDP_M2C.getMode();
			int desktopCount = dataSDP_M2C.getCamera();
			int currentDesktop = dataSDP_M2C.getMediaType();
			List<Integer> formats = dataSDP_M2C.getSupportFormatList();
			int width = dataSDP_M2C.getWidth();
			int height = dataSDP_M2C.getHeight();
			int ssl = dataSDP_M2C.getSsl();
			int responseCode = dataSDP_M2C.getStatus();
			int osVersion = dataSDP_M2C.getOsType();
			String model = dataSDP_M2C.getOsVersion();
			RSA rsa = dataSDP_M2C.getPublicRsaKey();
			String n = rsa.getModulus();
			String e = rsa.getExponent();
			
			if (listener != null) {
				listener.onSdpRequest(requestType, desktopCount,
						currentDesktop, formats, width, height, ssl,
						responseCode, osVersion, model, n, e);
			}
			
			break;
		case 7: // SDP交换（带 AES 密钥）
			SDP dataSDP_C2M = dataProtocol.getSdp();
			exchangeType = dataSDP_C2M.getType();
			requestType = dataSDP_C2M.getMode();
			desktopCount = dataSDP_C2M.getCamera();
			currentDesktop = dataSDP_C2M.getMediaType();
			formats = dataSDP_C2M.getSupportFormatList();
			width = dataSDP_C2M.getWidth();
			height = dataSDP_C2M.getHeight();
			ssl = dataSDP_C2M.getSsl();
			ByteString byteString = dataSDP_C2M.getAesKey();
			// The chosen format is handed to the listener in the responseCode slot.
			responseCode = dataSDP_C2M.getChooseFormat();
			int resultCode = dataSDP_C2M.getStatus();
			osVersion = dataSDP_C2M.getOsType();
			model = dataSDP_C2M.getOsVersion();
			
			if (listener != null) {
				listener.onSdpResponse(requestType, desktopCount, currentDesktop,
						formats, width, height, ssl, byteString.toByteArray(),
						responseCode, resultCode, osVersion, model);
			}
			
			// onCallerReady always follows onSdpResponse here, and type 8 triggers it on its own.
			if (listener != null) {
				listener.onCallerReady();
			}
			
			break;
		case 8:
			if (listener != null) {
				listener.onCallerReady();
			}
			break;
		case 9:
			Graphic graphic = dataProtocol.getGraphic();
			byte[] data = graphic.getData().toByteArray();
			int length = graphic.getDataLength();
			int number = graphic.getCounter();

			if (listener != null) {
				listener.onBytesReceived(data, number);
			}
			break;
			
		case 16:
			int num = dataProtocol.getDataInt();
			if (listener != null) {
				listener.onRemoteState(num);
			}
			break;
			
		case 17:
			int mute = dataProtocol.getDataInt();
			if (listener != null) {
				// Only the value 1 means muted; any other value is passed as false.
				listener.onMuteChanged(mute == 0x01 ? true : false);
			}
			break;
			
		case 18:
			int video = dataProtocol.getDataInt();
			if (listener != null) {
				// Only the value 1 counts as true; any other value is passed as false.
				listener.onVideoChanged(video == 0x01 ? true : false);
			}
			break;
			
		case 19:
			int error = dataProtocol.getDataInt();
			if (listener != null) {
				listener.onRemoteError(error);
			}
			break;
			
		case 20:
			int timeout = dataProtocol.getDataInt();
			if (listener != null) {
				listener.onTimeout(timeout);
			}
			break;
			
		case 21:
			if (listener != null) {
				listener.onResumed();
			}
			break;
			
		case 22:
			if (listener != null) {
				listener.onPaused();
			}
			break;
			
		case 24:
			if (listener != null) {
				listener.onCalleeReady();
			}
			break;
			
		case 25:
			if (listener != null) {
				listener.onStarted();
			}
			break;
			
		default:
			break;
		}
	}
}
