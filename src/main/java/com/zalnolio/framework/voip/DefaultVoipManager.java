/*
 * Runs one voice call at a time through a state machine for either the caller or the callee role.
 * Signalling arrives from a RelayManager through RelayListener callbacks and leaves through thin
 * send wrappers around it. Media events arrive from a VoipConnection through the inner
 * VoipEngineListener. Timeouts are delayed handler messages, and a pending message also serves as
 * a flag that a phase is still open. Most callbacks move onto a WorkerThread queue before touching
 * state shared under lock. stop() is the one path back to STOP, passing through CLOSING when a
 * media engine must be closed first, and results reach the app through EngineListener.
 */
package com.zalnolio.framework.voip;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;

import com.zalnolio.framework.call2.worker.WorkerThread;
import com.zalnolio.framework.settings.SettingsProvider;
import com.zalnolio.framework.settings.StringListener;
import com.zalnolio.framework.model.AccountInfo;
import com.zalnolio.framework.model.DeviceInfo2;
import com.zalnolio.framework.model.SystemInfo;
import com.zalnolio.framework.cache.BaseFilter.ServiceStateCallback;
import com.zalnolio.framework.timer.TimerMessageHandler;
import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.framework.utils.RelayUtils;
import com.zalnolio.framework.voip.VoipEngine.EngineListener.VoipError;
import com.zalnolio.framework.voip.relay.RelayManager;
import com.zalnolio.framework.voip.message.VoipCallConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private implementation of VoipEngine, so instances are created only from inside this
 * package.
 */
class DefaultVoipManager implements VoipEngine {

    /**
     * Per-call data. It is created lazily by connectPeer and handleVoipRequest, and set to null by
     * stop() and by a reconnect request that arrives after the call has ended, so readers outside
     * those paths must expect null.
     */
    private class CallInfo {
        /**
         * Holds the sessionId last passed to onRemoteUserSet while reconnecting, so
         * onReconnectRespondAckTimeout can resend the same ACCEPT.
         */
        protected String answerSdp;
        /**
         * For the caller this is the connectPeer flag, sent in the initial offer. For the callee
         * it is the request's isOnline value: handleVoipAuth uses it to choose between starting
         * media at once and waiting for setSpeakerOn, and the failure handlers report to the app
         * only when it is false.
         */
        public boolean autoAccept;

        /**
         * These four fields come from the incoming request and configure the callee's
         * IsacConnection in startConnection and onStartReconnect.
         */
        public String serverUrl;
        public String sessionKey;
        public String token;
        public List<String> iceServers;
    }

    /**
     * Typical path is STOP, then CONNECTING, then CONNECTED. A media drop while CONNECTED moves to
     * RECONNECTING, and stop() passes through CLOSING when an engine is open. PRE_START is entered
     * only by isCurrentSession to reserve the slot for one remote id.
     */
    private enum VoipState {
        STOP, PRE_START, CONNECTING, CONNECTED, RECONNECTING, CLOSING
    }

    /**
     * Signalling channel. release() sets it to null, which is why every wrapper and getter checks
     * it before use.
     */
    private RelayManager voipEngine;
    private ConnectionEvents.Listener engineListener;
    /**
     * Replaced on each connect or reconnect attempt. The failure handlers close it and null it so
     * a retry can build a fresh one.
     */
    private VoipConnection mediaConnection;
    private EngineListener appListener;
    private SettingsProvider client;

    /**
     * Set to CALLER by connectPeer and to CALLEE by a new-call request. stop() does not reset it,
     * so the role of the last call remains until the next one sets it again.
     */
    private CallRole role = CallRole.UNKNOWN;
    private CallInfo callInfo;

    /**
     * Delays in milliseconds: 60 s for the caller's whole connect, 30 s for the callee's answer
     * window, 40 s once the callee starts media, 10 s for wait-accept and reconnect replies, and 2
     * s between reconnect attempts.
     */
    private final long connectTimeout = 60 * 1000;
    private final long waitTimeout = 30 * 1000;
    private final long mediaTimeout = 40 * 1000;
    private final long respondTimeout = 10 * 1000;
    private final long retryDelay = 2 * 1000;

    /**
     * Handler message codes. They are distinct so that removeMessage cancels one kind of timer
     * without touching the others.
     */
    private final int msgConnectTimeout = 0;
    private final int msgRespondTimeout = 1;
    private final int msgReconnectTimeout = 2;
    private final int msgStartReconnect = 3;
    private final int msgReconnectRespondTimeout = 4;
    private final int msgReconnectRespondAckTimeout = 5;
    private final int msgWaitAcceptTimeout = 6;

    /**
     * Remembered so that onConnected can reapply mute to the new connection after a reconnect, and
     * so that isMute has a value when no connection exists.
     */
    private boolean muted;
    private VoipState state = VoipState.STOP;
    @SuppressLint("HandlerLeak")
    private TimerMessageHandler handler;
    /**
     * Serial queue that runs most state changes off the handler and callback threads. release()
     * asks it to stop.
     */
    private WorkerThread taskQueue;

    private RelayManager.RelayListener engineCallback;
    /**
     * Set when the callee receives a reconnect request and cleared by stop(). onCompleteClosed
     * checks it before letting the callee schedule a retry.
     */
    private boolean reconnectPending = false;
    /**
     * Guards state, role, callInfo and mediaConnection across the handler thread, the task queue
     * and relay callbacks. Not every path takes it, for example the timeout handlers and
     * handleVoipRespond.
     */
    private Object lock = new Object();

    /**
     * The handler and engineCallback must exist before the RelayManager is built because the
     * manager receives engineCallback. The task queue is started last, so work can only be queued
     * once construction has finished.
     */
    DefaultVoipManager(short type, SettingsProvider client, EngineListener appListener) {
        engineListener = new VoipEngineListener();
        handler = new TimerMessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                // Runs on the handler's thread. Some handlers act directly, while others only
                // queue a Runnable on taskQueue.
                switch (msg.what) {
                    case msgConnectTimeout:
                        onConnectTimeout();
                        break;
                    case msgRespondTimeout:
                        onRespondTimeout();
                        break;
                    case msgReconnectTimeout:
                        onReconnectTimeout();
                        break;
                    case msgStartReconnect:
                        onStartReconnect();
                        break;
                    case msgReconnectRespondTimeout:
                        onReconnectRespondTimeout();
                        break;
                    case msgReconnectRespondAckTimeout:
                        onReconnectRespondAckTimeout();
                        break;
                    case msgWaitAcceptTimeout:
                        onWaitAcceptTimeout();
                        break;
                    default:
                        break;
                }
            }
        };

        // Translates each relay event into the matching handle or callee method of the outer
        // class. None of these adapters add logic of their own.
        engineCallback = new RelayManager.RelayListener() {

            @Override
            public void onResponse(String servcerAddress, String sessionId, String remoteId, String localId,
                            int type, int result, String sessionKey) {
                handleVoipRespond(servcerAddress, sessionId, remoteId, localId, type, result, sessionKey);
            }

            @Override
            public void onRequest(String servcerAddress, String sessionId, String remoteId, String localId,
                            int role, boolean isOnline, String serverUrl, String sessionKey, ArrayList<String> iceServers,
                            String token) {
                handleVoipRequest(servcerAddress, sessionId, remoteId, localId, role, isOnline, serverUrl, sessionKey,
                                iceServers, token);
            }

            @Override
            public void onRemoteUserInfo(String fromId, String fromProxyGuid, String sessionId, String requestId,
                            int role, int result, String sessionKey, String token, String sessionId2,
                            String iceServers, String sdpOffer) {
                handleVoipWait(fromId, fromProxyGuid, sessionId, requestId, role, result, sessionKey, token,
                                sessionId2, iceServers, sdpOffer);
            }

            @Override
            public void onRemoteInitFailed() {
                DefaultVoipManager.this.onRemoteInitFailed();
            }

            @Override
            public void onPeerInfo(String serverAddress, int osType, int deviceType, String deviceId, String osVersion,
                            String userId, String displayName, String deviceName) {
                handleVoipAuth(serverAddress, osType, deviceType, deviceId, osVersion, userId, displayName, deviceName);
            }

            @Override
            public void onCandidate(String init, int type, String sdp) {
                handleVoipCandidate(init, type, sdp);
            }

            @Override
            public void onRemoteHangup(String servcerAddress) {
                handleRemoteClosed(servcerAddress);
            }

            // The relay's accept event is routed to handleRemoteFinished, which signals engine
            // ready and then stops the session.
            @Override
            public void onRemoteAccept() {
                handleRemoteFinished();
            }
        };
        Logd("defaultvoip manager");
        this.appListener = appListener;
        this.client = client;

        // Lets the relay ask about the call state. It counts as in service in every state except
        // STOP, so a PRE_START reservation already counts.
        voipEngine = new RelayManager(type, engineCallback, client, new ServiceStateCallback() {

            @Override
            public boolean isInService() {
                Logd("status == " + getState());
                return !isStopped();
            }

            @Override
            public boolean isConnecting() {
                return DefaultVoipManager.this.isConnecting();
            }

            @Override
            public boolean isPreStart() {
                return DefaultVoipManager.this.isPreStart();
            }
        });

        taskQueue = new WorkerThread();
        taskQueue.startLoop();
    }

    private void removeAllMessages() {
        handler.removeAll();
    }

    private void removeMessage(int message) {
        handler.removeMessages(message);
    }

    private boolean hasMessage(int message) {
        return handler.hasMessages(message);
    }

    /**
     * Schedules a timer message that carries no payload.
     */
    private void scheduleMessage(int message, long delay) {
        postMessage(message, null, delay);
    }

    /**
     * Takes a pooled Message and attaches the payload only when one is given. Delivery is left to
     * TimerMessageHandler.sendDelayed.
     */
    private void postMessage(int message, Object msg, long delay) {
        Message msg1 = Message.obtain();
        msg1.what = message;
        if (msg != null)
            msg1.obj = msg;
        handler.sendDelayed(msg1, delay);
    }

    private void Logd(String msg) {
        LogUtil.D("[DefaultVoipManager]" + msg);
    }

    private void Loge(String msg) {
        LogUtil.E("[DefaultVoipManager]" + msg);
    }

    private void setRole(CallRole role) {
        this.role = role;
    }

    private boolean isCaller() {
        return getRole() == CallRole.CALLER;
    }

    private boolean isCallee() {
        return getRole() == CallRole.CALLEE;
    }

    private void setState(VoipState state) {
        this.state = state;
    }

    private VoipState getState() {
        return this.state;
    }

    private boolean isConnecting() {
        return getState() == VoipState.CONNECTING;
    }

    private boolean isConnected() {
        return getState() == VoipState.CONNECTED;
    }

    private boolean isReconnecting() {
        return getState() == VoipState.RECONNECTING;
    }

    private boolean isClosing() {
        return getState() == VoipState.CLOSING;
    }

    /**
     * The token is stored as the relay's local id. connectPeer passes the messageId here, and
     * handleVoipWait passes the peer's guid. Does nothing after release().
     */
    private void setAccessToken(String token) {
        if (voipEngine != null) {
            voipEngine.setLocalId(token);
        }
    }

    /**
     * True only while the relay exists and holds a non-empty local id. Busy handling and
     * handleVoipWait branch on this value.
     */
    private boolean hasAccessToken() {
        return voipEngine != null && !TextUtils.isEmpty(voipEngine.getLocalId());
    }

    /**
     * Runs on the handler thread, not the queue. connectPeer arms it for 60 s and startConnection
     * re-arms it for 40 s. If onConnected has not arrived by then, reportResult stops the call and
     * reports the timeout.
     */
    private void onConnectTimeout() {
        Logd("DefaultVoipManager connectTimeout " + getState());

        if (isConnecting()) {
            reportResult(VoipError.VOIP_CONNECT_TIMEOUT);
        }
    }

    /**
     * Fires when the callee does not answer within the 30 s window that handleVoipAuth opened. It
     * tells the caller RESPOND_TIMEOUT, then stops and reports. The role and state are checked
     * again because the queued work may run after the call has changed.
     */
    private void onRespondTimeout() {
        taskQueue.execute(new Runnable() {

            @Override
            public void run() {
                Logd("DefaultVoipManager respondTimeout");
                if (!isCallee()) {
                    Loge("DefaultVoipManager respondTimeout is not callee");
                    return;
                }

                if (!isConnecting()) {
                    Loge(
                                    "DefaultVoipManager respondTimeout is not connecting");
                    return;
                }

                sendResult(0,
                                VoipCallConstants.CallResult.RESPOND_TIMEOUT.getResult(),
                                VoipCallConstants.CallResult.RESPOND_TIMEOUT.getDescription(), null);
                reportResult(VoipError.VOIP_RESPOND_TIMEOUT);
            }
        });
    }

    /**
     * Fires 60 s after the first drop to RECONNECTING, unless a successful onConnected has cleared
     * all timers first. The app is told the call disconnected, and then the session is stopped.
     */
    private void onReconnectTimeout() {
        taskQueue.execute(new Runnable() {

            @Override
            public void run() {
                Logd("reconnectTimeout");
                if (!isReconnecting()) {
                    Logd("reconnectTimeout is not reconnecting");
                    return;
                }
                notifyDisconnected();
                stop();
            }
        });
    }

    /**
     * Callee timer armed for 10 s by handleVoipRequest and cancelled by handleVoipAuth. If the
     * peer's info never arrives, the session is stopped without an error report.
     */
    private void onWaitAcceptTimeout() {
        Logd("DefaultVoipManager waitAcceptTimeout " + getState());
        if (isConnecting()) {
            stop();
        }
    }

    /**
     * Caller timer armed after a reconnect offer is sent and cancelled by calleeAccept. On expiry
     * only the media connection is closed. If that close reports onCompleteClosed while the call
     * is still reconnecting, a new attempt is scheduled 2 s later.
     */
    private void onReconnectRespondTimeout() {
        taskQueue.execute(new Runnable() {

            @Override
            public void run() {
                Logd("reconnectRespondTimeout");
                if (!isReconnecting()) {
                    Loge("reconnectRespondTimeout is not reconnecting");
                    return;
                }

                if (mediaConnection != null) {
                    mediaConnection.close();
                    mediaConnection = null;
                }
            }
        });
    }

    /**
     * Callee timer that resends the reconnect ACCEPT with the stored answer every 10 s. It
     * continues until handleVoipCandidate removes it or the state leaves RECONNECTING.
     */
    private void onReconnectRespondAckTimeout() {
        taskQueue.execute(new Runnable() {

            @Override
            public void run() {
                Logd("reconnectRespondAckTimeout");
                if (!isReconnecting()) {
                    Loge("reconnectRespondTimeout is not reconnecting");
                    return;
                }

                sendResult(1,
                                VoipCallConstants.CallResult.ACCEPT.getResult(),
                                VoipCallConstants.CallResult.ACCEPT.getDescription(), callInfo.answerSdp);
                removeMessage(msgReconnectRespondAckTimeout);
                scheduleMessage(msgReconnectRespondAckTimeout, 10 * 1000);
            }
        });
    }

    /**
     * Callee path that starts media. The connect timeout is replaced by the 40 s media timeout.
     * callInfo must be non-null because its fields configure the new IsacConnection.
     */
    private void startConnection() {
        removeMessage(msgConnectTimeout);
        scheduleMessage(msgConnectTimeout, mediaTimeout);
        mediaConnection = new IsacConnection(client.getContext(), engineListener);
        mediaConnection.getSessionInfo().configure(callInfo.serverUrl, callInfo.sessionKey, callInfo.token,
                        callInfo.iceServers);
        mediaConnection.start();
    }

    /**
     * Called by the retry timer and directly by handleVoipRequest for a reconnect. The queued work
     * goes ahead only while RECONNECTING, so a call still CONNECTED just keeps the request until a
     * later drop.
     */
    private void onStartReconnect() {
        taskQueue.execute(new Runnable() {

            @Override
            public void run() {
                Logd("startReconnect " + getRole());
                if (!isReconnecting()) {
                    Loge("startReconnect is not reconnecting");
                    return;
                }

                if (isCaller()) {
                    // The caller needs a fresh token for each attempt. An empty token re-arms this
                    // same retry 2 s later instead of failing the call.
                    client.addStringListener(new StringListener() {

                        @Override
                        public void onStringChanged(String token) {
                            if (TextUtils.isEmpty(token)) {
                                removeMessage(msgStartReconnect);
                                scheduleMessage(msgStartReconnect, retryDelay);
                                return;
                            }

                            // As in connectPeer, the remote user id comes from the client's host
                            // list rather than from the relay's remote id.
                            mediaConnection = new CallerConnection(client
                                            .getContext(), client.getHostList().remoteUserId, engineListener);
                            mediaConnection.setAccessToken(token);
                            mediaConnection.start();
                        }
                    });
                } else if (isCallee()) {
                    // The callee can only rebuild from stored request data. Without it, the
                    // attempt stops here and the 60 s reconnect timer ends the call.
                    if (callInfo == null) {
                        return;
                    }

                    mediaConnection = new IsacConnection(client.getContext(), engineListener);
                    mediaConnection.getSessionInfo().configure(callInfo.serverUrl, callInfo.sessionKey,
                                    callInfo.token, callInfo.iceServers);
                    mediaConnection.start();
                }
            }
        });
    }

    public CallRole getRole() {
        return role;
    }

    /**
     * Reserves the single session slot. An empty remoteId returns false. In PRE_START the result
     * is true only for the same remote id, and during an active call it is false. From STOP the
     * manager moves to PRE_START, records remoteId and token as the relay's remote and session
     * ids, and returns true, so a second call with another id then gets false.
     */
    @Override
    public boolean isCurrentSession(String remoteId, String token) {
        boolean result = false;

        if (!TextUtils.isEmpty(remoteId)) {
            if (isPreStart()) {
                if (remoteId.equals(getRemoteId())) {
                    result = true;
                }
            } else if (!isStopped()) {
                Logd("voip is not stop ");
            } else {
                Logd("voip prepare " + remoteId + "/" + token);
                setState(VoipState.PRE_START);

                if (voipEngine != null) {
                    voipEngine.setRemoteId(remoteId);
                    voipEngine.setSessionId(token);
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * Caller entry point. It validates the state, sets role, state and timer, then looks up the
     * peer's presence. Media starts only after a non-empty token arrives through the client's
     * string listener.
     */
    @Override
    public void connectPeer(final String remoteId, final String messageId, boolean autoAccept) {
        Logd("DefaultVoipManager start =>" + autoAccept + "/" + remoteId + "/" + messageId);

        synchronized (lock) {
            if (isPreStart()) {
                // A PRE_START reservation accepts only the same remote id. A mismatch reports
                // VOIP_NOT_STOP and leaves the reservation in place.
                if (remoteId == null || !remoteId.equals(getRemoteId())) {
                    Logd("The remoteId is unequals local remoteId。<Local: " + getRemoteId() + "; Remote:" + remoteId
                                    + ">");
                    if (appListener != null) {
                        appListener.onError(VoipError.VOIP_NOT_STOP);
                    }
                    return;
                }
            } else {
                if (!isStopped()) {
                    // Both branches report VOIP_NOT_STOP, which reportResult does not treat as a
                    // reason to stop, so the running call is left untouched.
                    if (!TextUtils.isEmpty(remoteId) && remoteId.equals(getRemoteId())) {
                        Loge("voip already is started.");
                        reportResult(VoipError.VOIP_NOT_STOP);
                    } else {
                        Loge("DefaultVoipManager is not stop status." + getState());
                        reportResult(VoipError.VOIP_NOT_STOP);
                    }
                    return;
                }

                // Reached only from STOP, since in PRE_START a null remoteId was already rejected
                // above, so a missing id is treated as a programming error.
                if (TextUtils.isEmpty(remoteId)) {
                    throw new NullPointerException("Start request other id is empty.");
                }
            }

            // Calling oneself is rejected, and reportResult resets the session to STOP.
            if (remoteId.equals(client.getAccountId())) {
                Loge("remoteId equals localId.");
                reportResult(VoipError.VOIP_CANNOT_REQUEST_SELF);
                return;
            }

            if (callInfo == null) {
                callInfo = new CallInfo();
            }

            callInfo.autoAccept = autoAccept;
            setRole(CallRole.CALLER);
            setState(VoipState.CONNECTING);
            // The messageId becomes the relay's local id. calleeRespondBusy and handleVoipWait
            // later branch on whether it is non-empty.
            setAccessToken(messageId);

            removeMessage(msgConnectTimeout);
            scheduleMessage(msgConnectTimeout, connectTimeout);

            if (voipEngine != null) {
                voipEngine.setRemoteId(remoteId);
                // A fresh session id replaces any token that isCurrentSession stored during
                // PRE_START.
                voipEngine.setSessionId(RelayUtils.createSessionId());
                // The presence result arrives asynchronously. An offline peer ends the attempt
                // through reportResult, and an online peer waits for an access token.
                voipEngine.register(remoteId, new RelayManager.UserPresenceListener() {

                    @Override
                    public void onUserFound(final String sessionId, boolean isOnline) {
                        if (isOnline) {
                            client.addStringListener(new StringListener() {

                                @Override
                                public void onStringChanged(String token) {
                                    // The state is checked again under lock because the token can
                                    // arrive after the connect timeout or a stop has already ended
                                    // this attempt.
                                    synchronized (lock) {
                                        if (!isConnecting()) {
                                            Loge("start is not connecting.");
                                            return;
                                        }

                                        if (TextUtils.isEmpty(token)) {
                                            Loge("start failed accesstoken is empty.");
                                            reportResult(VoipError.VOIP_INIT_FAILED);
                                            return;
                                        }

                                        mediaConnection = new CallerConnection(client
                                                        .getContext(), client.getHostList().remoteUserId, engineListener);
                                        mediaConnection.setAccessToken(token);
                                        mediaConnection.start();
                                    }
                                }
                            });

                        } else {
                            reportResult(VoipError.VOIP_REMOTE_USER_OFFLINE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Despite its name, this method acts on the callee's answer: true starts media and false sends
     * REJECT and stops. It applies only while CONNECTING as callee and while the 30 s respond
     * timer is still pending, so a late answer is ignored.
     */
    @Override
    public void setSpeakerOn(final boolean accept) {
        taskQueue.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (lock) {
                    if (!isConnecting()) {
                        Loge("acceptRequest is not connecting.");
                        return;
                    }

                    if (!isCallee()) {
                        Loge("acceptRequest is not callee.");
                        return;
                    }

                    if (!hasMessage(msgRespondTimeout)) {
                        Loge("acceptRequest already timeout.");
                        return;
                    }

                    Logd("acceptRequest =>" + accept);

                    // The respond timer is cancelled before either branch so that onRespondTimeout
                    // cannot also fire for this answer.
                    removeMessage(msgRespondTimeout);
                    if (accept) {
                        startConnection();
                    } else {
                        sendResult(0,
                                        VoipCallConstants.CallResult.REJECT.getResult(),
                                        VoipCallConstants.CallResult.REJECT.getDescription(), null);
                        stop();
                    }
                }
            }
        });
    }

    /**
     * User hang-up. It is queued, then skipped when the call is already closing or stopped, and
     * otherwise sends cancel to the peer before stopping.
     */
    @Override
    public void exit() {
        Logd("-----close----- ");
        taskQueue.execute(new Runnable() {

            @Override
            public void run() {
                Logd("DefaultVoipManager close " + getState());
                if (isClosing() || isStopped()) {
                    Loge("DefaultVoipManager close is stop");
                    return;
                }

                if (voipEngine != null) {
                    sendClose();
                }
                stop();
            }
        });

    }

    /**
     * Runs synchronously on the caller's thread. It hangs up an active call, stops it, releases
     * and drops the relay, detaches the app listener, and asks the queue to stop. After this,
     * every send wrapper and id getter does nothing or returns null.
     */
    @Override
    public void release() {
        Logd("release " + getState());

        if (!isClosing() && !isStopped()) {
            if (voipEngine != null) {
                sendClose();
            }
        }

        stop();

        if (voipEngine != null) {
            voipEngine.release();
            voipEngine = null;
        }

        appListener = null;

        taskQueue.requestStop();
    }

    /**
     * Reads the live connection when there is one. Otherwise it returns the last mute value that
     * was applied.
     */
    @Override
    public boolean isMute() {
        return mediaConnection != null ? mediaConnection.isMute() : muted;
    }

    /**
     * Without a connection nothing is applied, and the muted field is not updated either.
     */
    @Override
    public void setMute(boolean mute) {
        if (mediaConnection != null) {
            mediaConnection.setMute(mute);
            muted = mute;
        }
    }

    @Override
    public boolean isStopped() {
        return getState() == VoipState.STOP;
    }

    public boolean isPreStart() {
        return getState() == VoipState.PRE_START;
    }

    @Override
    public String getRemoteId() {
        return voipEngine == null ? null : voipEngine.getRemoteId();
    }

    @Override
    public String getLocalId() {
        return voipEngine == null ? null : voipEngine.getLocalId();
    }

    /**
     * Idempotent: it returns when already CLOSING or STOP. It clears all timers and call data so
     * that no earlier timeout can fire into the next call.
     */
    private void stop() {
        synchronized (lock) {
            if (isClosing() || isStopped()) {
                Loge("DefaultVoipManager close is stop");
                return;
            }

            Logd("stop closing");
            reconnectPending = false;
            removeAllMessages();

            muted = false;
            callInfo = null;

            if (voipEngine != null) {
                voipEngine.resetSession();
            }

            // With an open engine the state becomes CLOSING and the close runs on the queue. STOP
            // is reached later in onCompleteClosed. Without an engine, STOP and the closed notice
            // happen immediately.
            if (mediaConnection != null) {
                if (mediaConnection.hasEngine()) {
                    setState(VoipState.CLOSING);
                    taskQueue.execute(new Runnable() {

                        @Override
                        public void run() {
                            mediaConnection.close();
                            mediaConnection = null;
                        }
                    });
                } else {
                    setState(VoipState.STOP);
                    notifyClosed();
                }
            } else {
                setState(VoipState.STOP);
                notifyClosed();
            }
        }
    }

    /**
     * Every result except success and VOIP_NOT_STOP stops the session first. Example:
     * VOIP_REMOTE_BUSY with no media engine runs stop(), which sets STOP and calls
     * onCompleteClosed, and only then does the app receive onError.
     */
    private void reportResult(VoipError result) {
        if (result != VoipError.VOIP_CONNECT_SUCCESSED && result != VoipError.VOIP_NOT_STOP) {
            stop();
        }
        if (appListener != null) {
            appListener.onError(result);
        }
    }

    private void notifyDisconnected() {
        if (appListener != null) {
            appListener.onDisconnected();
        }
    }

    private void notifyClosed() {
        if (appListener != null) {
            appListener.onCompleteClosed();
        }
    }

    private void notifyFinished() {
        if (appListener != null) {
            appListener.onEngineReady();
        }
    }

    /**
     * autoAccept true maps to onCallStarted and false maps to onCallEnded, both with the peer's
     * system and account info.
     */
    private void notifyCallResult(boolean autoAccept, SystemInfo systemInfo, AccountInfo accountInfo) {
        if (appListener != null) {
            if (autoAccept) {
                appListener.onCallStarted(systemInfo, accountInfo);
            } else {
                appListener.onCallEnded(systemInfo, accountInfo);
            }
        }
    }

    /**
     * The wrappers below each forward to a relay method with a different name: sendRequest,
     * sendUserInfo, sendUserStatus, sendAuthInfo, sendRespond, sendCandidate, sendMessage,
     * sendSignal, sendCancel and sendReject. Each one does nothing once release() has dropped the
     * relay.
     */
    private void sendSdpOffer(int result, boolean isOnline, String serverAddress, String accountId,
                    List<String> iceServers, String sdpOffer) {
        if (voipEngine != null) {
            voipEngine.sendRequest(result, isOnline, serverAddress, accountId, iceServers, sdpOffer);
        }
    }

    private void sendRequestAck() {
        if (voipEngine != null) {
            voipEngine.sendUserInfo();
        }
    }

    private void flushCandidates() {
        if (voipEngine != null) {
            voipEngine.sendUserStatus();
        }
    }

    private void sendRespond(String servcerAddress, String sessionId, String remoteId, String localId) {
        if (voipEngine != null) {
            voipEngine.sendAuthInfo(servcerAddress, sessionId, remoteId, localId);
        }
    }

    /**
     * Callers pass 0 for a first call or 1 for a reconnect, then a CallResult code, its
     * description, and an optional payload such as the answer.
     */
    private void sendResult(int role, int result, String sessionId, String sessionKey) {
        if (voipEngine != null) {
            voipEngine.sendRespond(role, result, sessionId, sessionKey);
        }
    }

    private void forwardRespond(String servcerAddress, String sessionId, String remoteId, String localId, int role,
                    int result, String initMsg, String extMsg) {
        if (voipEngine != null) {
            voipEngine.sendCandidate(servcerAddress, sessionId, remoteId, localId, role, result, initMsg, extMsg);
        }
    }

    private void sendCandidate(int type, String init, String sdp) {
        if (voipEngine != null) {
            voipEngine.sendMessage(type, init, sdp);
        }
    }

    private void sendHangup(String servcerAddress, String sessionId, String remoteId, String localId) {
        if (voipEngine != null) {
            voipEngine.sendSignal(servcerAddress, sessionId, remoteId, localId);
        }
    }

    private void sendClose() {
        if (voipEngine != null) {
            voipEngine.sendCancel();
        }
    }

    private void sendReject() {
        if (voipEngine != null) {
            voipEngine.sendReject();
        }
    }

    /**
     * Callee entry point for relay requests. role 0 is a new call and role 1 is a reconnect, and
     * any other value is ignored.
     */
    private void handleVoipRequest(String servcerAddress, String sessionId, String remoteId, String localId, int role,
                    boolean isOnline, String serverUrl, String sessionKey, ArrayList<String> iceServers, String token) {
        synchronized (lock) {
            Logd("handleVoipRequest ");
            // 0: new call request, 1: reconnect request
            if (role == 0) {
                if (isPreStart()) {
                    // During PRE_START only a request whose sessionId equals the reserved remote
                    // id is accepted. Any other request gets BUSY, as does any request while a
                    // call is active.
                    if (sessionId == null || !sessionId.equals(getRemoteId())) {
                        forwardRespond(servcerAddress, sessionId, remoteId, localId, role,
                                        VoipCallConstants.CallResult.BUSY.getResult(),
                                        VoipCallConstants.CallResult.BUSY.getDescription(), null);
                        return;
                    }
                } else if (!isStopped()) {
                    Loge("handleVoipRequest is not stop status.");
                    forwardRespond(servcerAddress, sessionId, remoteId, localId, role,
                                    VoipCallConstants.CallResult.BUSY.getResult(),
                                    VoipCallConstants.CallResult.BUSY.getDescription(), null);
                    return;
                }

                if (callInfo == null) {
                    callInfo = new CallInfo();
                }

                // The request data is kept for startConnection and for any later callee reconnect.
                callInfo.autoAccept = isOnline;
                callInfo.serverUrl = serverUrl;
                callInfo.sessionKey = sessionKey;
                callInfo.token = token;
                callInfo.iceServers = iceServers;

                setRole(CallRole.CALLEE);
                setState(VoipState.CONNECTING);

                // The peer's info must arrive within 10 s, because handleVoipAuth is what cancels
                // this timer.
                removeMessage(msgWaitAcceptTimeout);
                scheduleMessage(msgWaitAcceptTimeout, respondTimeout);

                sendRequestAck();

            } else if (role == 1) {
                // A reconnect for a call that has already ended is answered with FINISHED, and the
                // relay session and call data are cleared so that no retry can use them.
                if (isClosing() || isStopped()) {
                    Logd("handleVoipRequest reconnect is closing or stop.");
                    forwardRespond(servcerAddress, sessionId, remoteId, localId, role,
                                    VoipCallConstants.CallResult.FINISHED.getResult(),
                                    VoipCallConstants.CallResult.FINISHED.getDescription(), null);

                    if (voipEngine != null) {
                        voipEngine.resetSession();
                    }
                    callInfo = null;
                    return;
                }

                if (callInfo == null) {
                    callInfo = new CallInfo();
                }

                callInfo.autoAccept = isOnline;
                callInfo.serverUrl = serverUrl;
                callInfo.sessionKey = sessionKey;
                callInfo.token = token;
                callInfo.iceServers = iceServers;

                // The state is not changed here. If the call is still CONNECTED, onStartReconnect
                // does nothing, and the pending flag lets onCompleteClosed schedule the attempt
                // after the media drops.
                reconnectPending = true;

                onStartReconnect();
            }
        }
    }

    /**
     * reportResult has already stopped the session, so the second stop() returns at its guard.
     */
    private void onRemoteInitFailed() {
        reportResult(VoipError.VOIP_REMOTE_INIT_FAILED);
        stop();
    }

    /**
     * Handles the peer's wait notice. If idle, it replies and returns. Otherwise it sends user
     * status only when the peer's guid matches the local id, or when no local id exists yet, in
     * which case the peer's guid is adopted as the token first.
     */
    private void handleVoipWait(String fromId, String fromProxyGuid, String sessionId, String requestId, int role,
                    int result, String sessionKey, String token, String sessionId2, String iceServers, String sdpOffer) {
        synchronized (lock) {
            if (isStopped()) {
                Logd("recevie wait, already idle");
                // Replies to the peer with an empty server address. stop() then returns at its
                // guard because the state is already STOP.
                sendRespond("", fromId, sessionId, requestId);
                stop();
                return;
            }

            if (hasAccessToken()) {
                // fromProxyGuid is dereferenced here, so it must be non-null whenever a local id
                // is already set.
                if (fromProxyGuid.equals(getLocalId())) {
                    flushCandidates();
                }
            } else {
                setAccessToken(fromProxyGuid);
                flushCandidates();
            }
        }
    }

    /**
     * Handles the peer's device and account info for the incoming call. The wait-accept timer is
     * cancelled first. A server address that differs from the client's silently stops the call,
     * and client.getServerAddress() must be non-null.
     */
    private void handleVoipAuth(String servcerAddress, int osType, int deviceType, String deviceId, String osVersion,
                    String userId, String displayName, String deviceName) {
        synchronized (lock) {
            removeMessage(msgWaitAcceptTimeout);

            if (client.getServerAddress().equals(servcerAddress)) {
                if (appListener != null) {
                    SystemInfo si = new SystemInfo();
                    si.osType = osType;
                    si.osVersion = osVersion;

                    AccountInfo ai = new AccountInfo();
                    ai.userName = displayName;
                    ai.accountId = userId;

                    DeviceInfo2 di = new DeviceInfo2();
                    di.deviceName = deviceName;
                    di.deviceType = deviceType;
                    di.deviceId = deviceId;
                    // The app decides whether to take the call. With autoAccept, media starts
                    // under the 40 s timer and onCallStarted follows. Without it, a 30 s answer
                    // window opens and onCallEnded follows.
                    if (appListener.onIncomingCall(si, ai, di)) {
                        if (callInfo != null) {
                            if (callInfo.autoAccept) {
                                startConnection();
                            } else {
                                removeMessage(msgRespondTimeout);
                                scheduleMessage(msgRespondTimeout, waitTimeout);
                            }
                            notifyCallResult(callInfo.autoAccept, si, ai);
                        }
                    } else {
                        if (callInfo != null) {
                            // A refused caller is told USER_INVALID before reportResult stops the
                            // session.
                            sendResult(0,
                                            VoipCallConstants.CallResult.USER_INVALID.getResult(),
                                            VoipCallConstants.CallResult.USER_INVALID.getDescription(), null);
                        }
                        reportResult(VoipError.VOIP_REMOTE_USER_AUTH_NOT_PASSED);
                    }
                }
            } else {
                stop();
            }
        }
    }

    /**
     * Caller-side handling of the callee's reply. It does not take lock itself, and the busy and
     * accept branches lock inside.
     */
    private void handleVoipRespond(String address, String sessionId, String remoteId, String localId, int role,
                    int result, String sessionKey) {
        Logd("handleVoipRespond");
        if (!isCaller()) {
            Loge("handleVoipRespond it is not caller.");
            return;
        }

        if (!isConnecting() && !isReconnecting()) {
            Loge(
                            "handleVoipRespond is neither connecting nor reconnecting.");
            // A late reconnect reply for a call that has already ended is answered with a hang-up
            // so that the peer drops its side.
            if (role == 1) {
                if (isClosing() || isStopped()) {
                    sendHangup(address, sessionId, remoteId, localId);
                }
            }
            return;
        }

        Logd("handleVoipRespond result=>" + result);
        // Result codes map one-to-one to handlers, and any code not listed is treated as a remote
        // exception.
        if (result == VoipCallConstants.CallResult.REJECT.getResult()) {
            notifyReject();
        } else if (result == VoipCallConstants.CallResult.ACCEPT.getResult()) {
            calleeAccept(role, sessionKey);
        } else if (result == VoipCallConstants.CallResult.BUSY.getResult()) {
            calleeRespondBusy(address, sessionId, remoteId, localId);
        } else if (result == VoipCallConstants.CallResult.RESPOND_TIMEOUT.getResult()) {
            calleeRespondTimeout();
        } else if (result == VoipCallConstants.CallResult.INIT_FAILED.getResult()) {
            calleeInitFailed();
        } else if (result == VoipCallConstants.CallResult.FINISHED.getResult()) {
            calleeFinished();
        } else {
            calleeException();
        }
    }

    /**
     * Passes a remote candidate to the media connection. While reconnecting, its arrival cancels
     * the callee's 10 s ACCEPT resend timer.
     */
    private void handleVoipCandidate(String init, int type, String sdp) {
        synchronized (lock) {
            if (!isConnecting() && !isReconnecting()) {
                Loge(
                                "handleVoipCandidate is neither connecting nor reconnecting.");
                return;
            }

            if (isReconnecting()) {
                if (hasMessage(msgReconnectRespondAckTimeout)) {
                    removeMessage(msgReconnectRespondAckTimeout);
                }
            }
            if (mediaConnection != null) {
                mediaConnection.sendVoipMessage(type, sdp, init);
            }
        }
    }

    /**
     * Reached from the relay's accept event. While connecting or reconnecting it signals engine
     * ready and then stops the session.
     */
    private void handleRemoteFinished() {
        Logd("handleRemoteFinished");
        if (!isConnecting() && !isReconnecting()) {
            Loge(
                            "handleRemoteFinished is neither connecting nor reconnecting.");
            return;
        }

        notifyFinished();
        stop();
    }

    private void handleRemoteClosed(String address) {
        Logd("handleRemoteClosed");
        if (isClosing() || isStopped()) {
            Loge("handleRemoteFinished is closing or stop.");
            return;
        }

        // An empty address stops without notifying. A matching server address notifies and stops,
        // and any other address is ignored.
        if (TextUtils.isEmpty(address)) {
            stop();
        } else {
            if (client.getServerAddress().equals(address)) {
                notifyFinished();
                stop();
            }
        }
    }

    private void notifyReject() {
        // A rejection that arrives while reconnecting is ignored, and only an initial call attempt
        // ends with VOIP_REMOTE_REJECT.
        if (!isConnecting()) {
            Loge("calleeReject is not connecting.");
            return;
        }

        reportResult(VoipError.VOIP_REMOTE_REJECT);
    }

    private void calleeAccept(int role, String sessionKey) {
        synchronized (lock) {
            // A reconnect acceptance counts only while its 10 s respond timer is pending, so a
            // late one is dropped. In every accepted case, the session key is handed to the media
            // connection.
            if (isReconnecting() && role == 1) {
                if (!hasMessage(msgReconnectRespondTimeout)) {
                    Loge("calleeAccept id not has reconnet respond timeout msg");
                    return;
                }

                removeMessage(msgReconnectRespondTimeout);
            }

            if (mediaConnection != null) {
                mediaConnection.setSessionId(sessionKey);
            }
        }
    }

    private void calleeRespondBusy(String servcerAddress, String sessionId, String remoteId, String localId) {
        synchronized (lock) {
            Logd("calleeRespondBusy " + getState());

            if (voipEngine != null) {
                // Returns early whenever a local id is set, so a caller started with a non-empty
                // messageId does not act on BUSY here.
                if (hasAccessToken()) {
                    return;
                }

                if (!isConnecting() && !isReconnecting()) {
                    return;
                }

                // Acknowledges the busy reply to the peer, then stops and reports
                // VOIP_REMOTE_BUSY.
                sendRespond(servcerAddress, sessionId, remoteId, localId);
                reportResult(VoipError.VOIP_REMOTE_BUSY);
            }
        }
    }

    private void calleeInitFailed() {
        Logd("calleeInitFailed " + getState());

        // Ignored outside CONNECTING and RECONNECTING. Otherwise reportResult stops the call and
        // reports the remote init failure.
        if (isConnecting() || isReconnecting()) {
            reportResult(VoipError.VOIP_REMOTE_INIT_FAILED);
        }
    }

    private void calleeFinished() {
        Logd("calleeFinished " + getState());
        // The remote side ended the call normally. The app gets onEngineReady, and then the
        // session is stopped.
        if (isConnecting() || isReconnecting()) {
            notifyFinished();
            stop();
        }
    }

    private void calleeException() {
        Logd("calleeException " + getState());
        // Catches every result code that handleVoipRespond does not recognise, and stops with
        // VOIP_REMOTE_EXCEPTION.
        if (isConnecting() || isReconnecting()) {
            reportResult(VoipError.VOIP_REMOTE_EXCEPTION);
        }
    }

    private void calleeRespondTimeout() {
        Logd("calleeRespondTimeout " + getState());
        // Applies only to the first connect attempt, and a timeout reported during a reconnect is
        // ignored.
        if (!isConnecting()) {
            Loge("calleeRespondTimeout is not connecting.");
            return;
        }

        reportResult(VoipError.VOIP_REMOTE_RESPOND_TIMEOUT);
    }

    /**
     * Receives media connection events. Apart from onAudioError and onRetryableError, each one
     * queues its work on taskQueue so it runs in the same order as the timer handlers.
     */
    private class VoipEngineListener implements ConnectionEvents.Listener {

        /**
         * Media failure. While CONNECTING, the caller stops with VOIP_FAILED, and the callee sends
         * EXCEPTION and reports only when it was not auto-accepting. Once connected, the call
         * enters RECONNECTING and the media is closed, and onCompleteClosed then schedules the
         * retry.
         */
        @Override
        public void onFatalError() {
            taskQueue.execute(new Runnable() {

                @Override
                public void run() {
                    if (isStopped()) {
                        Loge("onExceptionDisconnect already stop");
                        return;
                    }

                    Loge("onExceptionDisconnect " + getState());

                    if (isConnecting()) {

                        if (isCaller()) {
                            reportResult(VoipError.VOIP_FAILED);
                        } else if (isCallee()) {
                            sendResult(0,
                                            VoipCallConstants.CallResult.EXCEPTION.getResult(),
                                            VoipCallConstants.CallResult.EXCEPTION.getDescription(), null);

                            if (callInfo != null) {
                                if (!callInfo.autoAccept) {
                                    reportResult(VoipError.VOIP_FAILED);
                                }
                            }
                        }
                    } else if (isConnected() || isReconnecting()) {
                        if (isConnected()) {
                            setState(VoipState.RECONNECTING);
                            // The 60 s limit is armed only once, so repeated failures during one
                            // reconnect do not extend the deadline.
                            if (!hasMessage(msgReconnectTimeout)) {
                                scheduleMessage(msgReconnectTimeout, 60 * 1000);
                            }
                        }

                        if (mediaConnection != null) {
                            mediaConnection.close();
                            mediaConnection = null;
                        }
                    }
                }
            });
        }

        /**
         * Caller offer ready. A first offer carries the callInfo autoAccept flag. A reconnect
         * offer sends true and arms the 10 s respond timer that calleeAccept must cancel.
         */
        @Override
        public void onCallConfigured(final String sessionId, final String from, final List<String> iceServers,
                        final String sessionKey) {
            taskQueue.execute(new Runnable() {

                @Override
                public void run() {
                    synchronized (lock) {
                        if (!isCaller()) {
                            Loge("onOfferSdpMessage is not caller");
                            return;
                        }

                        Logd("onOfferSdpMessage =>" + sessionKey + "/" + getState());

                        if (isConnecting()) {
                            sendSdpOffer(0, callInfo.autoAccept, sessionId, from, iceServers,
                                            sessionKey);
                        } else if (isReconnecting()) {
                            sendSdpOffer(1, true, sessionId, from, iceServers, sessionKey);

                            removeMessage(msgReconnectRespondTimeout);
                            scheduleMessage(msgReconnectRespondTimeout, respondTimeout);
                        }
                    }
                }
            });
        }

        /**
         * Local candidates are sent to the peer only while a connect or reconnect is in progress,
         * and otherwise they are dropped.
         */
        @Override
        public void onEventReceived(final int type, final String init, final String sdp) {
            taskQueue.execute(new Runnable() {

                @Override
                public void run() {
                    synchronized (lock) {
                        Logd("onCandidate =>" + type + "/" + init + "/" + sdp + "/" + getState());

                        if (isConnecting() || isReconnecting()) {
                            sendCandidate(type, init, sdp);
                        }
                    }
                }
            });
        }

        /**
         * A pending timer acts as proof that the attempt is still current. A connection that
         * completes after its timeout fired is ignored. Success clears every timer and sets
         * CONNECTED, but only the first connect reports VOIP_CONNECT_SUCCESSED.
         */
        @Override
        public void onConnected() {
            taskQueue.execute(new Runnable() {

                @Override
                public void run() {
                    synchronized (lock) {
                        Logd("onConnected " + getState());
                        if (isConnecting()) {
                            if (!hasMessage(msgConnectTimeout)) {
                                Loge("onConnected not has connect timeout msg");
                                return;
                            }

                            removeAllMessages();
                            setState(VoipState.CONNECTED);
                            reportResult(VoipError.VOIP_CONNECT_SUCCESSED);
                        } else if (isReconnecting()) {
                            if (!hasMessage(msgReconnectTimeout)) {
                                Loge("onConnected not has reconnect timeout msg");
                                return;
                            }

                            removeAllMessages();
                            setState(VoipState.CONNECTED);

                            // The new connection starts unmuted, so a mute chosen before the drop
                            // is applied to it again.
                            if (muted) {
                                setMute(muted);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Runs directly on the calling thread. VOIP_NOT_STOP leaves the call running and only
         * informs the app.
         */
        @Override
        public void onAudioError() {
            reportResult(VoipError.VOIP_NOT_STOP);
        }

        /**
         * Outside STOP, it rejects to the peer and then stops with VOIP_PERMISSION_UNGRANTED. It
         * also runs directly, without queueing.
         */
        @Override
        public void onRetryableError() {
            if (!isStopped()) {
                sendReject();
                reportResult(VoipError.VOIP_PERMISSION_UNGRANTED);
            }
        }

        /**
         * Stops the call unless it is already stopped or already closing, which avoids starting a
         * second shutdown.
         */
        @Override
        public void onSessionReset() {
            taskQueue.execute(new Runnable() {

                @Override
                public void run() {
                    Logd("onRemoterClosedConnection " + getState());
                    if (isStopped()) {
                        Loge("onRemoterClosedConnection already stopped.");
                        return;
                    }

                    if (isClosing()) {
                        Loge("onRemoterClosedConnection is closing.");
                        return;
                    }

                    stop();
                }
            });

        }

        /**
         * Media fully closed. While reconnecting this triggers the next attempt, and otherwise it
         * finishes the shutdown.
         */
        @Override
        public void onCompleteClosed() {
            taskQueue.execute(new Runnable() {

                @Override
                public void run() {
                    Logd("onCompleteClosed " + getState());
                    if (isStopped()) {
                        Loge("onCompleteClosed already stopped.");
                        return;
                    }

                    // The caller retries 2 s later in every case. The callee retries only after
                    // the peer has sent a reconnect request, and otherwise it waits for one.
                    if (isReconnecting()) {
                        if (isCaller()) {
                            removeMessage(msgStartReconnect);
                            scheduleMessage(msgStartReconnect, retryDelay);
                        } else if (isCallee()) {
                            if (reconnectPending) {
                                removeMessage(msgStartReconnect);
                                scheduleMessage(msgStartReconnect, retryDelay);
                            }
                        }
                    } else {
                        // If the close did not come through stop(), stop() clears timers and call
                        // data and completes the shutdown itself.
                        if (!isClosing()) {
                            // Clearing the connection first makes stop() take its no-engine
                            // branch, which goes straight to STOP instead of queueing another
                            // close.
                            mediaConnection = null;
                            stop();
                            return;
                        }

                        // STOP is set here, which ends the CLOSING phase that stop() entered.
                        setState(VoipState.STOP);
                        // The relay session is reset again, after stop() did so on entering
                        // CLOSING, so that anything set in between is dropped.
                        if (voipEngine != null) {
                            voipEngine.resetSession();
                        }
                        notifyClosed();
                    }
                }

            });
        }

        /**
         * Media session failure. While CONNECTING it works like onFatalError, but it also stops,
         * and the callee sends INIT_FAILED. Without a role it returns and the call is not stopped.
         * Once connected, it enters RECONNECTING and closes the media.
         */
        @Override
        public void onSessionStopped() {
            taskQueue.execute(new Runnable() {

                @Override
                public void run() {
                    Loge("onCreatePeerconnectionFailed " + getState());

                    if (isConnecting()) {
                        if (isCaller()) {
                            reportResult(VoipError.VOIP_INIT_FAILED);
                        } else if (isCallee()) {
                            sendResult(0,
                                            VoipCallConstants.CallResult.INIT_FAILED.getResult(),
                                            VoipCallConstants.CallResult.INIT_FAILED.getDescription(), null);
                            if (callInfo != null) {
                                if (!callInfo.autoAccept) {
                                    reportResult(VoipError.VOIP_INIT_FAILED);
                                }
                            }
                        } else {
                            return;
                        }
                        stop();
                    } else if (isReconnecting() || isConnected()) {
                        if (isConnected()) {
                            setState(VoipState.RECONNECTING);

                            if (!hasMessage(msgReconnectTimeout)) {
                                scheduleMessage(msgReconnectTimeout, 60 * 1000);
                            }
                        }

                        if (mediaConnection != null) {
                            mediaConnection.close();
                            mediaConnection = null;
                        }
                    }
                }
            });
        }

        /**
         * The callee's answer is ready, and sessionId carries the answer. A first answer is sent
         * as ACCEPT. A reconnect answer is also stored, and the 10 s resend timer is armed until
         * the caller's candidates arrive.
         */
        @Override
        public void onRemoteUserSet(final String sessionId) {
            taskQueue.execute(new Runnable() {

                @Override
                public void run() {
                    synchronized (lock) {
                        Logd("onAnswerSdpMessage =>" + sessionId + "/" + getState());

                        if (!isCallee()) {
                            Loge("onAnswerSdpMessage is not callee");
                            return;
                        }

                        if (isConnecting()) {
                            sendResult(0,
                                            VoipCallConstants.CallResult.ACCEPT.getResult(),
                                            VoipCallConstants.CallResult.ACCEPT.getDescription(), sessionId);
                        } else if (isReconnecting()) {
                            sendResult(1,
                                            VoipCallConstants.CallResult.ACCEPT.getResult(),
                                            VoipCallConstants.CallResult.ACCEPT.getDescription(), sessionId);

                            callInfo.answerSdp = sessionId;

                            removeMessage(msgReconnectRespondAckTimeout);
                            scheduleMessage(msgReconnectRespondAckTimeout, 10 * 1000);
                        }
                    }
                }
            });
        }

        /**
         * Takes no action. Progress is tracked through onConnected instead.
         */
        @Override
        public void onSessionStarted() {

        }

        /**
         * Missing permission. While CONNECTING, the caller stops with VOIP_PERMISSION_UNGRANTED,
         * and the callee sends INIT_FAILED and reports only when it was not auto-accepting. Once
         * connected, it enters RECONNECTING and closes the media.
         */
        @Override
        public void onPermissionDenied(final String permission) {
            taskQueue.execute(new Runnable() {

                @Override
                public void run() {
                    Loge("onUngrantedPermission =>" + permission + "/" + getState());

                    if (isConnecting()) {

                        if (isCaller()) {
                            reportResult(VoipError.VOIP_PERMISSION_UNGRANTED);
                        } else if (isCallee()) {
                            sendResult(0,
                                            VoipCallConstants.CallResult.INIT_FAILED.getResult(),
                                            VoipCallConstants.CallResult.INIT_FAILED.getDescription(), null);

                            if (callInfo != null) {
                                if (!callInfo.autoAccept) {
                                    reportResult(VoipError.VOIP_PERMISSION_UNGRANTED);
                                }
                            }
                        }
                    } else if (isReconnecting() || isConnected()) {
                        if (isConnected()) {
                            setState(VoipState.RECONNECTING);

                            if (!hasMessage(msgReconnectTimeout)) {
                                scheduleMessage(msgReconnectTimeout, 60 * 1000);
                            }
                        }

                        if (mediaConnection != null) {
                            mediaConnection.close();
                            mediaConnection = null;
                        }
                    }
                }
            });
        }

        /**
         * The caller could not obtain ICE servers. A first connect stops with
         * VOIP_HTTP_GET_ICESERVER_FAILED. Otherwise the media is closed, the call moves to
         * RECONNECTING, and a new attempt is armed for 2 s later. Removing the message first keeps
         * only one pending attempt when onCompleteClosed arms another.
         */
        @Override
        public void onConnectFailed() {
            taskQueue.execute(new Runnable() {

                @Override
                public void run() {
                    if (!isCaller()) {
                        Loge("onRequestIceServerInfoFailed is not caller");
                        return;
                    }

                    Loge("onRequestIceServerInfoFailed " + getState());
                    if (isConnecting()) {
                        reportResult(VoipError.VOIP_HTTP_GET_ICESERVER_FAILED);
                    } else if (isReconnecting() || isConnected()) {
                        if (mediaConnection != null) {
                            mediaConnection.close();
                            mediaConnection = null;
                        }

                        if (isConnected()) {
                            setState(VoipState.RECONNECTING);
                            if (!hasMessage(msgReconnectTimeout)) {
                                scheduleMessage(msgReconnectTimeout, 60 * 1000);
                            }
                        }

                        if (isReconnecting()) {
                            if (isCaller()) {
                                removeMessage(msgStartReconnect);
                                scheduleMessage(msgStartReconnect, retryDelay);
                            }
                        }
                    }
                }
            });
        }
    }

}
