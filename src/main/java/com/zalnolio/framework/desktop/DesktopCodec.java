package com.zalnolio.framework.desktop;

import android.os.Message;
import android.text.TextUtils;

import com.zalnolio.framework.cache.BaseFilter;
import com.zalnolio.framework.desktop.relay.DesktopRelayManager;
import com.zalnolio.framework.graphic.constants.ShotSupportType;
import com.zalnolio.framework.model.AccountInfo;
import com.zalnolio.framework.model.DeviceInfo2;
import com.zalnolio.framework.model.SystemInfo;
import com.zalnolio.framework.settings.SettingsProvider;
import com.zalnolio.framework.signal.protocol.SignalStatusCodes.CancelReason;
import com.zalnolio.framework.signal.protocol.SignalStatusCodes.DisconnectType;
import com.zalnolio.framework.signal.protocol.SignalStatusCodes.ReconnectMode;
import com.zalnolio.framework.signal.protocol.SignalStatusCodes.RequestResult;
import com.zalnolio.framework.timer.TimerMessageHandler;
import com.zalnolio.framework.utils.LogUtil;

/**
 * One remote-desktop session with another user, negotiated over the signal server's relay
 * (DesktopRelayManager): find the user, send who we are and the request, wait for the answer; on
 * the other side show the request (or take it at once when forced), answer it, and tell the peer
 * when either side ends.
 */
public class DesktopCodec {

    /** Signal type of the desktop relay messages. */
    public static final short SIGNAL_TYPE = 1935;

    private static final int MSG_RESPOND_TIMEOUT = 0;
    private static final int MSG_AUTH_TIMEOUT = 1;
    private static final long RESPOND_TIMEOUT = 30000;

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
                relay.sendRequest(ReconnectMode.NORMAL, force, "", "", 0, 0);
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

    /** Shows or hides the shared picture for the peer. */
    public void toggleGraphic(boolean enabled) {
        graphicEnabled = enabled;
        listener.onGraphicToggle(enabled);
    }

    public void toggleGraffiti(boolean enabled) {
        listener.onGraffitiToggle(enabled);
    }

    public void setMode(DesktopMode mode) {
        this.mode = mode;
        listener.onToggleDefinitionSuccessed(mode);
    }

    private boolean released;

    private void connect() {
        setState(State.CONNECTED);
        relay.sendConnectResult(RequestResult.ACCEPT_REQUEST, "", "", 0, 0);
        listener.onRequestResult(DesktopCodecListener.DesktopError.DESKTOP_CONNECT_SUCCESS, ShotSupportType.APP);
    }

    private void onPeerRequest(SystemInfo system, AccountInfo account, DeviceInfo2 device, boolean force) {
        if (!listener.onAuthUser(system, account, device)) {
            relay.sendConnectResult(RequestResult.USER_INVALID, "", "", 0, 0);
            relay.stop();
            return;
        }
        role = Role.ASKER;
        setState(State.WAIT_USER);
        if (force) {
            listener.onDesktopForceRequest(Role.OFFERER, system, account);
            connect();
        } else {
            timeouts.sendEmptyMessageDelayed(MSG_AUTH_TIMEOUT, RESPOND_TIMEOUT);
            listener.onDesktopRequestAuth(Role.OFFERER, system, account);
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
    }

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
            onPeerRequest(system, account, device, force);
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
                listener.onRequestResult(DesktopCodecListener.DesktopError.DESKTOP_CONNECT_SUCCESS,
                        ShotSupportType.APP);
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
