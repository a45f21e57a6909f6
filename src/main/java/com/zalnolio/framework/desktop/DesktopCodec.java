package com.zalnolio.framework.desktop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zalnolio.framework.cache.BaseFilter;
import com.zalnolio.framework.desktop.relay.DesktopRelayManager;
import com.zalnolio.framework.desktop2.DesktopClient;
import com.zalnolio.framework.desktop2.DesktopClientFactory;
import com.zalnolio.framework.graphic.constants.ShotSupportType;
import com.zalnolio.framework.graphic.screenshot.GraphicScreenshot;
import com.zalnolio.framework.graphic.screenshot.Screenshot;
import com.zalnolio.framework.graphic.screenshot.ShotType;
import com.zalnolio.framework.graphic.screenshot.activity.ScreenshotFacade;
import com.zalnolio.framework.model.AccountInfo;
import com.zalnolio.framework.model.DeviceInfo2;
import com.zalnolio.framework.model.SystemInfo;
import com.zalnolio.framework.protocol.LoginResults.LoginResult;
import com.zalnolio.framework.screen.surface.PreviewSurface;
import com.zalnolio.framework.settings.SettingsProvider;
import com.zalnolio.framework.signal.protocol.SignalStatusCodes.CancelReason;
import com.zalnolio.framework.signal.protocol.SignalStatusCodes.DisconnectType;
import com.zalnolio.framework.signal.protocol.SignalStatusCodes.ReconnectMode;
import com.zalnolio.framework.signal.protocol.SignalStatusCodes.RequestResult;
import com.zalnolio.framework.timer.TimerMessageHandler;
import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.protobuf.dp.DataProtos.ControlEvent;
import com.zalnolio.protobuf.dp.DataProtos.DataProtocol;
import com.zalnolio.protobuf.dp.DataProtos.Graphic;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * One remote-desktop session with another user, negotiated over the signal server's relay
 * (DesktopRelayManager): find the user, send who we are and the request, wait for the answer; on
 * the other side show the request (or take it at once when forced), answer it, and tell the peer
 * when either side ends. The request carries the requester's role and the desktop server that
 * both ends then connect to (DesktopClient): the side in the ASKER role shares its screen, sending
 * each captured frame (GraphicScreenshot) as a JPEG Graphic (type 9) that the other side shows on
 * its DesktopView; keys come back as ControlEvents (type 23); pause (17/18), definition (19/20)
 * and graffiti (48/768) go to the other side and are reported on its answer.
 */
public class DesktopCodec {

    /** Signal type of the desktop relay messages. */
    public static final short SIGNAL_TYPE = 1935;

    private static final int MSG_RESPOND_TIMEOUT = 0;
    private static final int MSG_AUTH_TIMEOUT = 1;
    private static final long RESPOND_TIMEOUT = 30000;
    private static final int GRAPHIC = 9;
    private static final int CONTROL_EVENT = 23;
    private static final int PAUSE = 17;
    private static final int PAUSE_ANSWER = 18;
    private static final int DEFINITION = 19;
    private static final int DEFINITION_ANSWER = 20;
    private static final int GRAFFITI = 48;
    private static final int GRAFFITI_ANSWER = 768;
    /** JPEG quality of the shared picture for each DesktopMode. */
    private static final int[] QUALITY = {40, 60, 80};

    public enum Role {
        ASKER, OFFERER
    }

    public interface DesktopCodecListener {

        enum DesktopError {
            DESKTOP_REQUEST_TIMEOUT, DESKTOP_CONNECT_TIMEOUT, DESKTOP_DOWNLOAD_SSL_FAILED, DESKTOP_FAILED,
            DESKTOP_CONNECT_SUCCESS, DESKTOP_LOGIN_FAILED, DESKTOP_APP_AUTH_FAILED,
            DESKTOP_NO_SUPPORT_SERVICE, DESKTOP_SESSION_ALREADY_EXIST, DESKTOP_INSUFFICIENT_BALANCE,
            DESKTOP_SERVICE_PROHIBITED, DESKTOP_CONNECT_FAILED, DESKTOP_ENCODER_INIT_FAILED,
            DESKTOP_DECODER_INIT_FAILED, DESKTOP_CAPTURE_INIT_FAILED, DESKTOP_DISPLAY_INIT_FAILED,
            DESKTOP_NOT_IDLE, DESKTOP_CANNOT_REQUEST_SELF, DESKTOP_REMOTE_USER_OFFLINE,
            DESKTOP_REMOTE_RESPOND_TIMEOUT, DESKTOP_REMOTE_BUSY, DESKTOP_REMOTE_CONNECT_FAILED,
            DESKTOP_REMOTE_REJECT, DESKTOP_REMOTE_INIT_FAILED, DESKTOP_RESPOND_TIMEOUT,
            DESKTOP_REMOTE_LOGIN_FAILED
        }

        boolean onAuthUser(SystemInfo systemInfo, AccountInfo accountInfo, DeviceInfo2 deviceInfo);

        void onDesktopForceRequest(Role role, SystemInfo systemInfo, AccountInfo accountInfo);

        void onDesktopRequestAuth(Role role, SystemInfo systemInfo, AccountInfo accountInfo);

        void onRequestResult(DesktopError error, ShotSupportType shotSupportType);

        void onDesktopException();

        void onGraphicToggle(boolean enabled);

        void onGraffitiToggle(boolean enabled);

        void onToggleDefinitionSuccessed(DesktopMode mode);

        void onRemoteExit();
    }

    private enum State {
        IDLE, REQUESTING, WAIT_USER, CONNECTED
    }

    private final SettingsProvider settings;
    private final DesktopCodecListener listener;
    private final DesktopRelayManager relay;
    private State state = State.IDLE;
    private Role role;
    private boolean graphicEnabled = true;
    private DesktopMode mode = DesktopMode.STANDARD;
    /** A request waiting for its sender's user info: account, device, force. */
    private String[] pendingRequest;
    /** What the sender of the pending request does in the session. */
    private Role askedRole;
    /** The desktop server that this side's requests name, or that the peer's request named. */
    private String serverHost = "";
    private int serverPort;
    private volatile DesktopClient client;
    private GraphicScreenshot screenshot;
    private ShotSupportType shotSupport = ShotSupportType.UN_SUPPORT;
    private PreviewSurface display;
    private int captureWidth;
    private int captureHeight;
    private int frameCounter;
    private final Handler main = new Handler(Looper.getMainLooper());

    private final TimerMessageHandler timeouts = new TimerMessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESPOND_TIMEOUT) {
                onTimeout(State.REQUESTING, DesktopCodecListener.DesktopError.DESKTOP_REMOTE_RESPOND_TIMEOUT);
            } else if (msg.what == MSG_AUTH_TIMEOUT) {
                onTimeout(State.WAIT_USER, DesktopCodecListener.DesktopError.DESKTOP_RESPOND_TIMEOUT);
            }
        }
    };

    public DesktopCodec(SettingsProvider settings, DesktopCodecListener listener) {
        this.settings = settings;
        this.listener = listener;
        this.relay = new DesktopRelayManager(SIGNAL_TYPE, settings, sessionListener,
                new BaseFilter.ServiceStateCallback() {
                    @Override
                    public boolean isInService() {
                        return getState() != State.IDLE;
                    }

                    @Override
                    public boolean isConnecting() {
                        return getState() == State.REQUESTING;
                    }

                    @Override
                    public boolean isPreStart() {
                        return false;
                    }
                });
    }

    private static void Logd(String msg) {
        LogUtil.D("[DesktopCodec]" + msg);
    }

    private synchronized State getState() {
        return state;
    }

    private synchronized void setState(State state) {
        this.state = state;
    }

    public boolean isIdle() {
        return getState() == State.IDLE;
    }

    public boolean isConnecting() {
        State current = getState();
        return current == State.REQUESTING || current == State.WAIT_USER;
    }

    public boolean isInService() {
        return getState() == State.CONNECTED;
    }

    public boolean isGraphicEnabled() {
        return graphicEnabled;
    }

    public DesktopMode getMode() {
        return mode;
    }

    /** The desktop server: the server config's for this side's requests, or the one a peer's request names. */
    public void setServer(String host, int port) {
        serverHost = host == null ? "" : host;
        serverPort = port;
    }

    /** Where the other side's shared screen is shown. */
    public void setDisplay(PreviewSurface view) {
        display = view;
    }

    /** Sends a key to the side that shares its screen, which performs it. */
    public void sendKey(int keyCode) {
        DesktopClient c = client;
        if (c != null) {
            c.sendPacket(c.createRequest(CONTROL_EVENT).toBuilder().setControlEvent(ControlEvent.newBuilder()
                    .setEventType(KeyEvent.ACTION_UP).setKeyCode(keyCode).setTimeStamp(System.currentTimeMillis()))
                    .build());
        }
    }

    /** Asks remoteId for a desktop session; role is what this side does in it. */
    public void startRequest(final String remoteId, Role role, final boolean force) {
        Logd("startRequest " + remoteId + "/" + role + "/" + force);
        if (!isIdle()) {
            listener.onRequestResult(DesktopCodecListener.DesktopError.DESKTOP_NOT_IDLE, null);
            return;
        }
        if (TextUtils.isEmpty(remoteId) || remoteId.equals(settings.getAccountId())) {
            listener.onRequestResult(DesktopCodecListener.DesktopError.DESKTOP_CANNOT_REQUEST_SELF, null);
            return;
        }
        this.role = role;
        setState(State.REQUESTING);
        relay.stop();
        relay.setRemoteId(remoteId);
        relay.ensureSessionId();
        timeouts.sendEmptyMessageDelayed(MSG_RESPOND_TIMEOUT, RESPOND_TIMEOUT);
        relay.findUser(remoteId, new DesktopRelayManager.UserFindListener() {
            @Override
            public void onUserFound(String remoteDeviceId, boolean onLine) {
                if (getState() != State.REQUESTING) {
                    return;
                }
                if (!onLine) {
                    fail(DesktopCodecListener.DesktopError.DESKTOP_REMOTE_USER_OFFLINE);
                    return;
                }
                // The request opens the signal ids that the user info then carries.
                relay.setRequestRole(DesktopCodec.this.role.ordinal() + 1);
                relay.sendRequest(ReconnectMode.NORMAL, force, serverHost, "", serverPort, 0);
                relay.sendUserInfo();
            }
        });
    }

    /** Takes the request shown by onDesktopRequestAuth. */
    public void acceptRequest() {
        if (getState() == State.WAIT_USER) {
            timeouts.removeMessages(MSG_AUTH_TIMEOUT);
            connect();
        }
    }

    /** Turns down the request shown by onDesktopRequestAuth. */
    public void rejectRequest() {
        if (getState() == State.WAIT_USER) {
            timeouts.removeMessages(MSG_AUTH_TIMEOUT);
            relay.sendConnectResult(RequestResult.REJECT, "", "", 0, 0);
            reset();
        }
    }

    /** Ends the session or the request on this side and tells the peer. */
    public void stop() {
        State current = getState();
        if (current == State.CONNECTED || current == State.REQUESTING) {
            relay.sendActionType(DisconnectType.FINISH_SERVICE);
        } else if (current == State.WAIT_USER) {
            relay.sendConnectResult(RequestResult.REJECT, "", "", 0, 0);
        }
        reset();
    }

    /** Releases the relay once; the SDK and its decorator may both release the service. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        stop();
        relay.release();
    }

    /** Pauses or resumes the shared picture; the listener hears it once the peer answers. */
    public void toggleGraphic(boolean enabled) {
        graphicEnabled = enabled;
        // no frame leaves after the pause
        pauseCapture(!enabled);
        if (!sendToPeer(PAUSE, enabled ? 0 : 1)) {
            listener.onGraphicToggle(enabled);
        }
    }

    public void toggleGraffiti(boolean enabled) {
        if (!sendToPeer(GRAFFITI, enabled ? 1 : 0)) {
            listener.onGraffitiToggle(enabled);
        }
    }

    public void setMode(DesktopMode mode) {
        this.mode = mode;
        if (!sendToPeer(DEFINITION, mode.ordinal())) {
            listener.onToggleDefinitionSuccessed(mode);
        }
    }

    /** False when no data connection is up, so only this side knows. */
    private boolean sendToPeer(int type, int value) {
        DesktopClient c = client;
        if (c == null) {
            return false;
        }
        c.sendPacket(c.createRequest(type).toBuilder().setDataInt(value).build());
        return true;
    }

    private boolean released;

    private void connect() {
        setState(State.CONNECTED);
        relay.sendConnectResult(RequestResult.ACCEPT_REQUEST, "", "", 0, 0);
        onInService();
    }

    /**
     * The side in the ASKER role starts its screen capture (the app's own screens) and reports the
     * shot type it got; then both sides connect to the desktop server, when the request named one.
     */
    private void onInService() {
        ShotSupportType shot = ShotSupportType.APP;
        if (role == Role.ASKER) {
            screenshot = new GraphicScreenshot(settings.getContext(), 0, capture);
            shot = shotSupport;
        }
        listener.onRequestResult(DesktopCodecListener.DesktopError.DESKTOP_CONNECT_SUCCESS, shot);
        if (TextUtils.isEmpty(serverHost) || serverPort <= 0) {
            Logd("no desktop server, the session carries no picture");
            return;
        }
        DesktopClient c = DesktopClientFactory.create(relay.ensureSessionId());
        c.setListener(dataListener);
        client = c;
        c.connect(serverHost, serverPort);
    }

    private void onPeerRequest(SystemInfo system, AccountInfo account, DeviceInfo2 device, boolean force,
            Role asked) {
        if (!listener.onAuthUser(system, account, device)) {
            relay.sendConnectResult(RequestResult.USER_INVALID, "", "", 0, 0);
            relay.stop();
            return;
        }
        role = asked == Role.ASKER ? Role.OFFERER : Role.ASKER;
        setState(State.WAIT_USER);
        if (force) {
            listener.onDesktopForceRequest(asked, system, account);
            connect();
        } else {
            timeouts.sendEmptyMessageDelayed(MSG_AUTH_TIMEOUT, RESPOND_TIMEOUT);
            listener.onDesktopRequestAuth(asked, system, account);
        }
    }

    private void fail(DesktopCodecListener.DesktopError error) {
        reset();
        listener.onRequestResult(error, null);
    }

    private void reset() {
        timeouts.removeAll();
        setState(State.IDLE);
        relay.stop();
        pendingRequest = null;
        DesktopClient c = client;
        client = null;
        if (c != null) {
            c.release();
        }
        if (screenshot != null) {
            screenshot.release();
            screenshot = null;
        }
        graphicEnabled = true;
    }

    private void pauseCapture(boolean paused) {
        DesktopClient c = client;
        if (c != null) {
            c.setPaused(paused);
        }
        if (screenshot != null) {
            if (paused) {
                screenshot.pause();
            } else {
                screenshot.resume();
            }
        }
    }

    /** Back goes to this app's top screen as a key press; the volume keys change the media volume. */
    private void performKey(final int keyCode) {
        Logd("perform key " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    List<Activity> screens = ScreenshotFacade.getInstance().getActivityStack();
                    if (!screens.isEmpty()) {
                        screens.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                        screens.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                    }
                }
            });
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audio = (AudioManager) settings.getContext().getSystemService(Context.AUDIO_SERVICE);
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        }
    }

    /** A message of the data connection from the other side. */
    private void onData(DataProtocol packet) {
        DesktopClient c = client;
        int value = packet.getDataInt();
        switch (packet.getType()) {
            case GRAPHIC:
                PreviewSurface view = display;
                if (view != null && graphicEnabled) {
                    byte[] jpeg = packet.getGraphic().getData().toByteArray();
                    view.showFrame(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
                }
                break;
            case CONTROL_EVENT:
                if (role == Role.ASKER) {
                    performKey(packet.getControlEvent().getKeyCode());
                }
                break;
            case PAUSE:
                graphicEnabled = value == 0;
                pauseCapture(value == 1);
                answer(c, PAUSE_ANSWER, value);
                break;
            case PAUSE_ANSWER:
                listener.onGraphicToggle(value == 0);
                break;
            case DEFINITION:
                if (value >= 0 && value < DesktopMode.values().length) {
                    mode = DesktopMode.values()[value];
                    answer(c, DEFINITION_ANSWER, value);
                }
                break;
            case DEFINITION_ANSWER:
                if (value >= 0 && value < DesktopMode.values().length) {
                    listener.onToggleDefinitionSuccessed(DesktopMode.values()[value]);
                }
                break;
            case GRAFFITI:
                answer(c, GRAFFITI_ANSWER, value);
                break;
            case GRAFFITI_ANSWER:
                listener.onGraffitiToggle(value == 1);
                break;
            default:
                break;
        }
    }

    private static void answer(DesktopClient c, int type, int value) {
        if (c != null) {
            c.sendPacket(c.createResponse(type).toBuilder().setDataInt(value).build());
        }
    }

    /** The shared screen: each captured frame goes to the other side as a JPEG. */
    private final Screenshot.Callback capture = new Screenshot.Callback() {
        @Override
        public void onPixels(int[] pixels) {
            DesktopClient c = client;
            if (c == null || pixels.length != captureWidth * captureHeight) {
                return;
            }
            Bitmap frame = Bitmap.createBitmap(pixels, captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            int quality = QUALITY[mode.ordinal()];
            frame.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            frame.recycle();
            byte[] data = jpeg.toByteArray();
            c.sendPacket(c.createRequest(GRAPHIC).toBuilder().setGraphic(Graphic.newBuilder().setWidth(captureWidth)
                    .setHeight(captureHeight).setData(ByteString.copyFrom(data)).setDataLength(data.length)
                    .setHaveJpegHead(true).setQuality(quality).setCounter(++frameCounter)).build());
        }

        @Override
        public void onShotType(ShotType type) {
            Logd("shot type " + type);
            shotSupport = type == ShotType.APP_SHOT || type == ShotType.FIVE_APP_SS_SHOT ? ShotSupportType.APP
                    : type == ShotType.SERVICE_SHOT || type == ShotType.FIVESS_SHOT ? ShotSupportType.SERVICE
                    : ShotSupportType.UN_SUPPORT;
        }
    };

    /** The data connection's events; only those of the desktop session are used. */
    private final DesktopClient.DesktopClientListener dataListener = new DesktopClient.DesktopClientListener() {
        @Override
        public void onConnected() {
            DesktopClient c = client;
            if (c != null) {
                c.startSession(settings.getAccountId(), settings.getProductType(), serverHost,
                        String.valueOf(serverPort));
            }
        }

        @Override
        public void onProtocolEvent(LoginResult loginResult) {
            Logd("desktop server login " + loginResult);
            if (loginResult == LoginResult.SUCCESS && screenshot != null) {
                // Half the screen's size each way keeps the frames small.
                DisplayMetrics metrics = settings.getContext().getResources().getDisplayMetrics();
                captureWidth = metrics.widthPixels / 2;
                captureHeight = metrics.heightPixels / 2;
                screenshot.setSize(captureWidth, captureHeight);
                if (!graphicEnabled) {
                    pauseCapture(true);
                }
            }
        }

        @Override
        public void onDataReceived(byte[] data, int len) {
            try {
                onData(DataProtocol.parseFrom(data));
            } catch (InvalidProtocolBufferException e) {
                Logd("bad desktop message " + e);
            }
        }

        @Override
        public void onDisconnected() {
            if (getState() == State.CONNECTED) {
                reset();
                listener.onDesktopException();
            }
        }

        @Override
        public void onReconnecting() {
        }

        @Override
        public void onStreamStart() {
        }

        @Override
        public void onStreamStop() {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onResumed() {
        }

        @Override
        public void onTimeout(int signalId, long seq) {
        }

        @Override
        public void onTextReceived(String strText, String strCallId) {
        }

        @Override
        public void onMuteChanged(boolean mute) {
        }

        @Override
        public void onPauseChanged(boolean isPaused) {
        }

        @Override
        public void onLoginResult(String result, int tryCount, String error, String host, String port, int vendor) {
        }

        @Override
        public void onStatusChanged(ResultCode result) {
        }

        @Override
        public void onMessage(String strPeerSession, String strPeerName, int key, int vendor) {
        }

        @Override
        public void onInviteReceived(int callId, List<Integer> participants, int activeParticipants,
                int isGroupcall, String setlock, String keyPrivateGraffitiApply, String extra) {
        }

        @Override
        public void onCallerInfo(int callId, List<Integer> participants, int keyResolution, int keyOperatePerson,
                int serverIp, byte[] serverPort, int key, int avType, int mr, String cards) {
        }

        @Override
        public void onErrorCode(int code) {
        }

        @Override
        public void onLatencyReport(int packetLoss, int battery, int mr, long imi) {
        }

        @Override
        public void onFrameInfo(int index, int wh, int passTimeAll, int passTime) {
        }

        @Override
        public void onMediaStatus(int memoryFree, int memoryTotal, int batteryChargingStatusCode, int batteryStatus,
                int wifiStatus, int mobileStatus, int key, int cor, int lightStatus, int cpu) {
        }

        @Override
        public void onCommandReceived(int signalId) {
        }

        @Override
        public void onCommandSent(int signalId) {
        }

        @Override
        public void onCommandFailed(int signalId) {
        }

        @Override
        public void onCommandAck(int signalId) {
        }
    };

    private void onTimeout(State expected, DesktopCodecListener.DesktopError error) {
        if (getState() == expected) {
            if (expected == State.WAIT_USER) {
                relay.sendConnectResult(RequestResult.RESPOND_TIMEOUT, "", "", 0, 0);
            } else {
                relay.sendActionType(DisconnectType.FINISH_SERVICE);
            }
            fail(error);
        }
    }

    private static DesktopCodecListener.DesktopError toError(RequestResult result) {
        switch (result) {
            case BUSY:
                return DesktopCodecListener.DesktopError.DESKTOP_REMOTE_BUSY;
            case RESPOND_TIMEOUT:
                return DesktopCodecListener.DesktopError.DESKTOP_REMOTE_RESPOND_TIMEOUT;
            case REJECT:
            case USER_INVALID:
                return DesktopCodecListener.DesktopError.DESKTOP_REMOTE_REJECT;
            case CONNECT_FAILED:
                return DesktopCodecListener.DesktopError.DESKTOP_REMOTE_CONNECT_FAILED;
            case LOGIN_FAILED:
                return DesktopCodecListener.DesktopError.DESKTOP_REMOTE_LOGIN_FAILED;
            default:
                return DesktopCodecListener.DesktopError.DESKTOP_REMOTE_INIT_FAILED;
        }
    }

    private final DesktopRelayManager.SessionListener sessionListener = new DesktopRelayManager.SessionListener() {

        @Override
        public void onUserInfo(String fromId, String fromGuid, String sessionId, String id, int osType,
                int sdkVersionCode, String sdkVersion, String osVersion, String userId, String username,
                String key) {
            if (pendingRequest == null || !pendingRequest[0].equals(fromId)) {
                return;
            }
            boolean force = Boolean.parseBoolean(pendingRequest[2]);
            String fromDevice = pendingRequest[1];
            pendingRequest = null;
            SystemInfo system = new SystemInfo();
            system.osType = osType;
            system.osVersion = osVersion;
            AccountInfo account = new AccountInfo();
            account.accountId = userId;
            account.userName = username;
            DeviceInfo2 device = new DeviceInfo2();
            device.deviceId = fromDevice;
            onPeerRequest(system, account, device, force, askedRole);
        }

        // The request comes first, then who sent it (onUserInfo); it is shown once both are in.
        @Override
        public void onRequest(String fromGuid, String fromId, String sessionId, String id, ReconnectMode type,
                boolean reqForce, String ipv4Address, String ipv6Address, int port, int securePort) {
            if (getState() != State.IDLE) {
                Logd("busy, request of " + fromId + " dropped");
                return;
            }
            pendingRequest = new String[] {fromId, fromGuid, String.valueOf(reqForce)};
            askedRole = relay.getRequestRole() == Role.ASKER.ordinal() + 1 ? Role.ASKER : Role.OFFERER;
            setServer(ipv4Address, port);
        }

        @Override
        public void onRequestResult(String fromGuid, String fromId, String sessionId, String id,
                RequestResult requestResult, String ipv4Address, String ipv6Address, int port, int securePort) {
            if (getState() != State.REQUESTING) {
                return;
            }
            timeouts.removeMessages(MSG_RESPOND_TIMEOUT);
            if (requestResult == RequestResult.ACCEPT_REQUEST) {
                // The peer's device id, which later messages to it carry.
                relay.setLocalId(fromGuid);
                setState(State.CONNECTED);
                onInService();
            } else {
                fail(toError(requestResult));
            }
        }

        @Override
        public void onForceRequest(String fromGuid, String fromId, String sessionId, String id, boolean reqForce) {
        }

        @Override
        public void onResult(String sessionId, String id, String fromGuid, RequestResult requestResult) {
            if (getState() == State.REQUESTING) {
                fail(toError(requestResult));
            }
        }

        @Override
        public void onStateChange(CancelReason reason) {
            if (getState() == State.WAIT_USER) {
                reset();
                listener.onRemoteExit();
            }
        }

        @Override
        public void onActionCancel(DisconnectType disconnectType) {
            onActionType(null, null, null, null, disconnectType);
        }

        @Override
        public void onActionType(String fromGuid, String fromId, String sessionId, String id,
                DisconnectType disconnectType) {
            if (getState() == State.IDLE) {
                return;
            }
            reset();
            if (disconnectType == DisconnectType.FINISH_SERVICE) {
                listener.onRemoteExit();
            } else {
                listener.onDesktopException();
            }
        }

        @Override
        public void onSessionInfo(String toGuid, int osType, int sdkVersionCode, String sdkVersion,
                String osVersion, String userId, String username, String key) {
        }
    };
}
