/*
 * Drives one signalling connection for the SDK: onOnlineChanged starts it, either directly or
 * after downloading a keystore file for a TLS connection, and onSessionState tears it down. The
 * outer manager keeps a coarse START/STOP state in mState, while the inner SignalSessionImpl
 * tracks connecting, connected, reconnecting and stopped states inherited from SignalSession and
 * drives the login handshake, heartbeat and reconnect timers through timeoutHandler messages.
 * Outgoing calls are turned into Messages for a dedicated send thread, and data that cannot be
 * sent yet is kept in a SignalCache and replayed after the next successful login. Incoming frames
 * go to a receive thread, where type 255 frames are parsed as ExchangeProtocol messages and all
 * others go straight to the SessionCallback. Every read or write of mListener happens under
 * mListenerLock, so a stop can detach it while the handler threads are reporting.
 */
package com.zalnolio.framework.signal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zalnolio.framework.settings.Credentials;
import com.zalnolio.framework.settings.BooleanListener;
import com.zalnolio.framework.settings.SettingsProvider;
import com.zalnolio.framework.core.SignalConfig;
import com.zalnolio.framework.settings.StringListener;
import com.zalnolio.framework.signal.channel.RelayData;
import com.zalnolio.framework.signal.channel.SignalData;
import com.zalnolio.framework.signal.connector.SignalSession;
import com.zalnolio.framework.timer.TimerMessageHandler;
import com.zalnolio.framework.utils.HeartbeatTimer;
import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.framework.utils.http.CertDownloader;
import com.zalnolio.signal.protobuf.ZalnolioSignalProtos.ExchangeProtocol;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Receives start, stop and send requests through SignalListener and owns at most one live
 * SignalSessionImpl at a time in mSignalSession; onOnlineChanged and onSessionState are
 * synchronized on this object, while the send methods only read the current session reference.
 */
public class DefaultSignalManager implements SignalListener {

    /**
     * CertDownloader
     */
    private CertDownloader mCertDownloader;
    /**
     * SessionListener
     */
    private SessionCallback mListener;
    /**
     * mState
     */
    private ServiceAction mState = ServiceAction.STOP;
    /**
     * mListenerLock
     */
    private Object mListenerLock = new Object();
    /**
     * Settings source fixed by the constructor and never null afterwards; it supplies the
     * SignalConfig, the app files directory, the login fields and the asynchronous token and
     * server-info callbacks used during login and reconnect.
     */
    private SettingsProvider context;
    /**
     * mSignalSession is strong reference
     */
    private SignalSession mSignalSession;
    /**
     * mAutoReconnect
     */
    private boolean mAutoReconnect;

    /**
     * Default Constructor
     * 
     * @param context
     *            the context of sdk
     */
    public DefaultSignalManager(SettingsProvider context) {
        super();
        // Rejecting null here is what lets every getter below dereference context without a check.
        if (context == null) {
            throw new NullPointerException("DefaultSessionManager context is null pointer.");
        }
        this.context = context;
    }

    /**
     * Logd
     */
    private void Logd(final String msg) {
        LogUtil.D("[DefaultSignalManager]" + msg);
    }

    /**
     * Loge
     */
    private void Loge(final String msg) {
        LogUtil.E("[DefaultSignalManager]" + msg);
    }

    /**
     * getSessionContext
     * 
     * @return context
     */
    private SettingsProvider getSessionContext() {
        return context;
    }

    /**
     * getContext
     * 
     * @return Context
     */
    private Context getContext() {
        return context.getContext();
    }

    /**
     * Get SignalConfig
     * 
     * @return SignalConfig
     */
    private SignalConfig getSignalConfig() {
        // May return null; onOnlineChanged turns that into a NullPointerException, but
        // startHeartbeat and reconnect dereference the result directly, so the config must stay
        // available for the session's whole life.
        SignalConfig signalConfig = context.getSignalConfig();
        return signalConfig;
    }

    /**
     * Starts the signal session.
     * 
     * @param isAuto
     *            mAutoReconnect
     */
    @Override
    public synchronized void onOnlineChanged(boolean isAuto) {
        Logd(" start " + isStart() + "/" + isAuto);
        SignalConfig config = getSignalConfig();
        if (config == null) {
            throw new NullPointerException("SignalConfig is null pointer.");
        }
        // While already started no new session is created and the isAuto argument is ignored; the
        // caller is only told through onAlreadyStart, for example after a second start without an
        // intervening stop.
        if (isStart()) {
            synchronized (mListenerLock) {
                if (null != mListener) {
                    mListener.onAlreadyStart();
                }
            }
        } else {
            // The state becomes START before any connection or download begins, because the
            // download callbacks check isStart to decide whether to go on.
            this.mAutoReconnect = isAuto;
            setState(ServiceAction.START);
            // The TLS path needs all three conditions: a non-empty secondaryHost, a non-empty
            // authPath and a positive protocolType; with protocolType 0, for example, the code
            // connects in plain mode straight to host:port.
            if (!TextUtils.isEmpty(config.secondaryHost) && !TextUtils.isEmpty(config.authPath)
                    && config.protocolType > 0) {
                // The keystore is fetched from secondaryHost using authPath, but the session
                // itself later connects to host and port, passing protocolType in the downloader's
                // port position.
                checkAndDownloadCert(config.secondaryHost, config.authPath, config.host,
                        config.port, config.protocolType, "siganl.bks", "<keystore-password>");
            } else {
                // Plain connection: no TLS, no keystore path and no password.
                startSignalSession(config.host, config.port, false, null, null);
            }
        }
    }

    /**
     * Stops the signal session.
     * 
     * @param isFore
     *            boolean
     */
    @Override
    public synchronized void onSessionState(boolean isFore) {
        Logd(" stop " + isStopped() + "/" + isFore);
        // Stopping an already stopped manager does nothing, so repeated stop calls are harmless.
        if (!isStopped()) {
            // A download still running is cancelled and forgotten first, so its callback cannot
            // open a session after this stop.
            if (mCertDownloader != null) {
                mCertDownloader.cancel();
                mCertDownloader = null;
            }
            // The listener is detached before the session closes, so the caller receives no login
            // or status callbacks caused by this teardown.
            setListener(null);
            if (mSignalSession != null) {
                // isFore is passed through; a foreground close with a running send thread sends an
                // exit frame first and finishes about 500 ms later.
                mSignalSession.closeSession(isFore);
                mSignalSession = null;
            }
            // Auto-reconnect is reset so the next start decides it afresh from its own argument.
            mAutoReconnect = false;
            setState(ServiceAction.STOP);
        }
    }

    /**
     * setState
     */
    private void setState(ServiceAction action) {
        mState = action;
    }

    /**
     * checkAndDownloadCert
     */
    private void checkAndDownloadCert(final String host, final String url, final String reHost,
            final int rePort, final int port, String certName, final String password) {
        // Only one downloader exists at a time; an earlier one is cancelled before the new one
        // replaces it.
        if (mCertDownloader != null) {
            mCertDownloader.cancel();
            mCertDownloader = null;
        }
        Logd("checkAndDowloadSSLCert " + host + "/" + url);
        // The keystore file lands in the app's private files directory under the given name, so a
        // later download targets the same path.
        final String filePath = getContext().getFilesDir().getAbsolutePath() + File.separator
                + certName;
        mCertDownloader = new CertDownloader(host, filePath, url);
        mCertDownloader.download(new CertDownloader.CertDownloadCallback() {

            @Override
            public void onFailed() {
                // Download results can arrive after a stop; when the manager is no longer started
                // they are only logged.
                if (!isStart()) {
                    Logd("cert file is not start.");
                } else {
                    // Besides informing the listener, OBTAIN_CERT_FAILED moves the manager back to
                    // STOP, so the next start call really starts again.
                    notifyError(ChannelStatus.OBTAIN_CERT_FAILED);
                }
            }

            @Override
            public void onDownloaded(String path) {
                if (!isStart()) {
                    Logd("cert file is not start.");
                } else {
                    // Connects to the address taken from the config with TLS on, using the
                    // downloaded keystore at path and the password passed in.
                    startSignalSession(reHost, rePort, true, path, password);
                }
            }

        });
    }

    /**
     * startSignalSession
     * 
     * @param isTls
     *            isTls
     */
    private void startSignalSession(final String host, final int port, boolean isTls,
            String path, String password) {
        Logd("startSignalSession " + host + "/" + port + "/" + isTls);
        // The new session becomes the target of every send and command call on the manager until
        // stop clears it.
        mSignalSession = new SignalSessionImpl(host, port, isTls, path, password);
        mSignalSession.setRetryCount(60000);
        mSignalSession.connect();
    }

    /**
     * notifyError
     */
    private void notifyError(ChannelStatus channelStatus) {
        Logd(" sendNotify " + channelStatus);
        // Only the certificate failure resets mState; every other error leaves the manager START,
        // so a later start reports onAlreadyStart until onSessionState runs.
        if (ChannelStatus.OBTAIN_CERT_FAILED == channelStatus) {
            setState(ServiceAction.STOP);
        }
        if (mSignalSession != null) {
            // The session is closed in background mode (no exit frame) before the listener is told
            // the status.
            mSignalSession.closeSession(false);
        }
        synchronized (mListenerLock) {
            if (mListener != null) {
                mListener.onStatusChanged(channelStatus);
            }
        }
    }

    /**
     * sendLoginResult
     */
    private void sendLoginResult(LoginResult loginResult) {
        Logd("sendLoginResult,result = " + loginResult);
        synchronized (mListenerLock) {
            // A failed login closes the session before the listener hears the result, and this
            // happens while mListenerLock is held.
            if (loginResult != LoginResult.SUCCESS && mSignalSession != null) {
                mSignalSession.closeSession(false);
            }
            if (mListener != null) {
                mListener.onLoginResult(loginResult);
            }
        }
    }

    /**
     * setListener
     */
    @Override
    public void setListener(SessionCallback listener) {
        synchronized (mListenerLock) {
            // Passing null detaches the listener, which is how onSessionState silences callbacks.
            if (mListener != listener) {
                mListener = listener;
            }
        }
    }

    /**
     * onMessage
     */
    @Override
    public void onMessage(String friendId, String callId) {
        // Requests are dropped silently unless the manager is started and a session exists.
        if (isStart() && mSignalSession != null) {
            ExchangeProtocol protocol = SignalMessages.buildFindUser(friendId, callId);
            if (protocol != null) {
                try {
                    // Type 255 marks an ExchangeProtocol payload; the receive handler uses the
                    // same value to decide whether to parse a frame as protobuf.
                    mSignalSession.sendData((short) 255, protocol.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * onRelayData
     */
    @Override
    public void onRelayData(String dstId, short type, byte[] data, boolean isCache) {
        if (isStart() && mSignalSession != null) {
            try {
                // The command goes out with type 254; an IOException is printed and the command is
                // not retried here.
                mSignalSession.sendCommand((short) 254, dstId, type, data,
                        isCache);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onSignalData
     */
    @Override
    public void onSignalData(short type, byte[] data) {
        if (isStart() && mSignalSession != null) {
            try {
                // Signal data has no extra guard beyond the state check; on IOException the data
                // is dropped after printing the trace.
                mSignalSession.sendRelayData(type, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return boolean
     */
    public boolean isStart() {
        return mState == ServiceAction.START;
    }

    /**
     * @return boolean
     */
    public boolean isStopped() {
        return mState == ServiceAction.STOP;
    }

    /**
     * onCommandReceived
     */
    @Override
    public void onCommandReceived(short command) {
        // Commands reach the session whatever mState is, as long as a session object exists.
        if (mSignalSession != null) {
            mSignalSession.onEvent(command);
        }
    }

    /**
     * Session implementation that adds login, heartbeat, reconnect, caching and two handler
     * threads on top of the connector and state machine provided by SignalSession; its timers run
     * on timeoutHandler, and its sends and receives run on their own HandlerThreads.
     */
    private class SignalSessionImpl extends SignalSession {

        /**
         * RECONNECT_DELAY
         */
        private final int RECONNECT_DELAY = 2000;
        /**
         * MSG_LOGIN_TIMEOUT
         */
        private final int MSG_LOGIN_TIMEOUT = 0;
        /**
         * MSG_RECONNECT_TIMEOUT
         */
        private final int MSG_RECONNECT_TIMEOUT = 1;
        /**
         * MSG_RECONNECT
         */
        private final int MSG_RECONNECT = 3;
        /**
         * MSG_CLOSE
         */
        private final int MSG_CLOSE = 4;
        /**
         * sendThread
         */
        private HandlerThread sendThread;
        /**
         * receiveThread
         */
        private HandlerThread receiveThread;
        /**
         * heartbeatTimer
         */
        private HeartbeatTimer heartbeatTimer;
        /**
         * sendHandler is Strong Reference
         */
        private SendHandler sendHandler;
        /**
         * receiveHandler is Strong Reference
         */
        private ReceiveHandler receiveHandler;
        /**
         * loginId
         */
        private String loginId;
        /**
         * timeoutHandler
         */
        @SuppressLint("HandlerLeak")
        private TimerMessageHandler timeoutHandler = new TimerMessageHandler() {
            // Timer codes 0, 1, 3 and 4 map to login timeout, reconnect window expiry, the next
            // reconnect attempt and the delayed close after an exit frame.
            @Override
            public void handleMessage(Message message) {
                Logd("handleMessage " + message.what);
                switch (message.what) {
                    case MSG_LOGIN_TIMEOUT:
                        onLoginTimeout();
                        break;
                    case MSG_RECONNECT_TIMEOUT:
                        onReconnectTimeout();
                        break;
                    case MSG_RECONNECT:
                        reconnect();
                        break;
                    case MSG_CLOSE:
                        // Posted by sendExitProtocol about 500 ms after the exit frame, this
                        // finishes a foreground close with isFore true.
                        handleClose(true);
                        break;
                    default:
                        break;
                }
            }
        };
        /**
         * Holds soft references to frames that could not be sent while connecting, reconnecting or
         * after a send failure; resendCachedData drains it after a successful login and
         * handleClose clears it.
         */
        private SignalCache signalCache;

        // @formatter:off
        /**
         * SignalSessionImpl
         * 
         * @param isTls
         *            isTls
         */
        // @formatter:on
        public SignalSessionImpl(String host, int port, boolean isTls, String path, String pasword) {
            // Each session gets its own cache, so data cached by one session is never replayed by
            // the next.
            super(host, port, isTls, path, pasword);
            signalCache = new SignalCache();
        }

        @Override
        protected void setAddress(String host, int port, int protocolType) {
            super.setAddress(host, port, protocolType);
        }

        /**
         * Returns false, without caching, when the send thread is not running yet (before
         * onConnected) or has been stopped, so such relay data is lost.
         */
        @Override
        public synchronized boolean sendCommand(short type, String dstId, short dataType,
                byte[] data,
                boolean isCache) {
            RelayData relayData = new RelayData();
            relayData.type = type;
            relayData.dstId = dstId;
            relayData.dataType = dataType;
            relayData.data = data;
            relayData.needCache = isCache;

            // The relay data is only wrapped and queued here; whether it is sent, cached or
            // dropped is decided on the send thread by the state at that moment.
            Message message = Message.obtain();
            message.what = SendHandler.MSG_RELAY;
            message.obj = relayData;
            boolean isSuccess = false;
            if (sendHandler != null) {
                isSuccess = sendHandler.sendMessage(message);
            } else {
                Loge("sendRelayData is null");
            }
            return isSuccess;
        }

        /**
         * Like sendCommand, the data is lost when no send handler exists; once queued, the send
         * thread caches it if the state is not CONNECTED.
         */
        @Override
        public synchronized boolean sendData(short type, byte[] data) {
            Message message = Message.obtain();
            message.what = SendHandler.MSG_SIGNAL;
            SignalData signal = new SignalData();
            signal.type = type;
            signal.data = data;
            message.obj = signal;
            boolean isSuccess = false;
            if (sendHandler != null) {
                isSuccess = sendHandler.sendMessage(message);
            } else {
                Loge("sendFindUserSignal is null");
            }
            return isSuccess;
        }

        @Override
        public void connect() {
            super.connect();
        }

        @Override
        public synchronized void closeSession(boolean isFore) {
            Logd("SignalSessionImpl close " + getState() + "/" + isFore);
            // A stopped session ignores further close requests, and the state is set to STOP first
            // so the send and receive handlers stop sending and parsing at once.
            if (!isStopped()) {
                setState(State.STOP);
                // A foreground close with a live send thread is deferred: the exit frame goes out
                // on the send thread and MSG_CLOSE runs handleClose(true) 500 ms later; the
                // hasMessages check keeps a second close from queueing another exit frame. Every
                // other case closes at once.
                if (sendHandler != null && isFore && !sendHandler.hasMessages(SendHandler.MSG_CLOSE)) {
                    sendHandler.sendEmptyMessage(SendHandler.MSG_CLOSE);
                } else {
                    handleClose(isFore);
                }
            }
        }

        /**
         * handleClose
         */
        private synchronized void handleClose(boolean isFore) {
            Logd("handleClose " + isFore);
            // The heartbeat and all timers stop before the threads quit, so no tick or reconnect
            // timer can post to a handler whose thread is gone.
            stopHeartbeat();
            timeoutHandler.removeAll();
            stopSendThread();
            stopReceiveThread();
            // Unsent cached frames are discarded, since a closed session never replays them.
            if (signalCache != null) {
                signalCache.clearAll();
            }
            // The base class close runs last, after this class's threads and timers are down.
            super.closeSession(isFore);
        }

        /**
         * onConnected
         */
        @Override
        public synchronized void onConnected() {
            Logd("onConnected,status = " + getState());
            // A connect event counts only while connecting or reconnecting; the thread starts are
            // idempotent, so on reconnection the existing threads are reused and only the login is
            // sent again.
            if (isConnecting() || isReconnecting()) {
                startSendThread();
                startReceiveThread();
                sendLogin();
            }
        }

        @Override
        public void onError() {
            Logd("onConnecteFailed " + getState());
            // A failure on the first connect is reported as CONNECT_FAILED and closes the session,
            // while a failure during reconnection just schedules the next try.
            if (isConnecting()) {
                notifyError(ChannelStatus.CONNECT_FAILED);
            } else if (isReconnecting()) {
                continueReconnect();
            }
        }

        /**
         * onDisconnected
         */
        @Override
        public void onDisconnected() {
            Logd("onDisconnected " + getState());
            // The heartbeat stops in every state, and startHeartbeat starts it again only after a
            // successful login.
            stopHeartbeat();
            if (isConnecting()) {
                notifyError(ChannelStatus.DISCONNECTED);
            } else if (isConnected()) {
                handleDisconnect();
            } else if (isReconnecting()) {
                continueReconnect();
            }
        }

        /**
         * onRelayData
         */
        @Override
        public void onRelayData(SignalData data) {
            // Incoming data is handed to the receive thread only while the session is live; if the
            // receive handler is already null the frame is silently lost.
            if (!isStopped() && !isDisconnected()) {
                Message message = Message.obtain();
                message.what = ReceiveHandler.MSG_RELAY;
                message.obj = data;
                if (receiveHandler != null) {
                    receiveHandler.sendMessage(message);
                }
            } else {
                Loge("   default signal is stop or disconnected");
            }
        }

        /**
         * handleProtocol
         */
        private void handleProtocol(ExchangeProtocol protocol) {
            if (!isStopped() && !isDisconnected()) {
                // Only types 1, 4 and 5 have handlers; any other protocol type, such as a ping
                // reply, is ignored.
                switch (protocol.getType()) {
                    // login respond
                    case 1:
                        handleLoginRespond(protocol);
                        break;
                    // find user result
                    case 4:
                        handleFindUserResult(protocol);
                        break;
                    // server notify
                    case 5:
                        handleServerNotify(protocol);
                        break;
                    default:
                        break;
                }
            } else {
                Loge("default signal is stop or disconnected");
            }
        }

        /**
         * handleLoginRespond
         */
        private synchronized void handleLoginRespond(ExchangeProtocol protocol) {
            // Only the response to the most recent login counts; a reply carrying the id of an
            // older attempt is logged and ignored.
            if (loginId != null && loginId.equals(protocol.getId())) {
                Logd("loginRespond " + getState());
                if (isConnecting() || isReconnecting()) {
                    int result = protocol.getLoginRespond().getResult();
                    Logd("login result = " + result);
                    LoginResult loginResult = LoginResult.FAILED;
                    // Result 1 means success; during reconnection 0 retries and any other value
                    // ends with DISCONNECTED; on the first connect 2 gives APP_VALIDATION_FAILED,
                    // 3 gives ACCESS_TOKEN_INVALID and anything else gives FAILED.
                    if (result == 1) {
                        // Only the first login is reported to the listener; a successful
                        // reconnection is silent.
                        if (isConnecting()) {
                            sendLoginResult(LoginResult.SUCCESS);
                        }
                        setState(State.CONNECTED);
                        // removeAll cancels the login timeout, a pending reconnect attempt and the
                        // reconnect window together, so none of them can fire after the login
                        // succeeds.
                        timeoutHandler.removeAll();
                        startHeartbeat();
                        // Cached data is queued only after the state is CONNECTED, so the send
                        // handler sends it instead of caching it again.
                        resendCachedData();
                    } else if (isReconnecting()) {
                        if (result == 0) {
                            continueReconnect();
                        } else {
                            // notifyError closes the session without an exit frame before telling
                            // the listener.
                            notifyError(ChannelStatus.DISCONNECTED);
                        }
                    } else {
                        if (result == 2) {
                            loginResult = LoginResult.APP_VALIDATION_FAILED;
                        } else if (result == 3) {
                            loginResult = LoginResult.ACCESS_TOKEN_INVALID;
                        }
                        sendLoginResult(loginResult);
                    }
                }
            } else {
                Loge("loginrespond loginid is invalid");
            }
        }

        /**
         * findUserResult
         */
        private void handleFindUserResult(ExchangeProtocol protocol) {
            synchronized (mListenerLock) {
                if (mListener != null) {
                    // Reports the protocol id, the found account id and whether the lookup result
                    // equals 1.
                    mListener.onPeerEvent(protocol.getId(), protocol.getFindUserResult()
                            .getAccountId(), protocol.getFindUserResult().getResult() == 1);
                }
            }
        }

        /**
         * serverNotify
         */
        private synchronized void handleServerNotify(ExchangeProtocol protocol) {
            // 已断开或关闭不接收服务器推送消息。
            if (!isStopped() && !isDisconnected()) {
                // Result 0 becomes KICK_OFF, 1 becomes OFFSITE_LOGIN and any other value becomes
                // DISCONNECTED; every case closes the session through notifyError.
                int result = protocol.getServerNotify().getResult();
                ChannelStatus status = ChannelStatus.DISCONNECTED;
                if (result == 0) {
                    status = ChannelStatus.KICK_OFF;
                } else if (result == 1) {
                    status = ChannelStatus.OFFSITE_LOGIN;
                }
                notifyError(status);
            } else {
                Logd("serverNotify,it is stop or disconnected");
            }
        }

        /**
         * startHeartbeat
         */
        private synchronized void startHeartbeat() {
            // The timer is built once per connection, with 0 and the configured timeoutMs, and its
            // tick sends a ping.
            if (heartbeatTimer == null) {
                heartbeatTimer = new HeartbeatTimer(
                        0L, getSignalConfig().timeoutMs);
                heartbeatTimer.setTickListener(new HeartbeatTimer.TickListener() {
                    @Override
                    public void onTick() {
                        sendHeartbeat();
                    }
                });
            }
            if (heartbeatTimer != null) {
                // start runs whether the timer is new or reused.
                heartbeatTimer.start();
            }
        }

        /**
         * stopHeartbeat
         */
        private synchronized void stopHeartbeat() {
            if (heartbeatTimer != null) {
                // Nulling the timer makes the next startHeartbeat build a fresh one with the
                // current timeoutMs.
                heartbeatTimer.cancel();
                heartbeatTimer = null;
            }
        }

        /**
         * sendHeartbeat
         */
        private void sendHeartbeat() {
            Logd("-------send signal heart beat-------");
            // The ping goes out as a MSG_PROTOCOL frame, so it is sent in any live state and never
            // cached.
            sendProtocol(SignalMessages.buildPing());
        }

        /**
         * resendCachedData
         */
        private void resendCachedData() {
            // Entries whose soft reference the garbage collector has cleared are skipped, so
            // cached data can be lost under memory pressure.
            List<SoftReference<SignalData>> signalCaches = signalCache.getSignalCaches();
            if (signalCaches != null) {
                for (SoftReference<SignalData> reference : signalCaches) {
                    if (reference != null) {
                        SignalData signalData = reference.get();
                        if (signalData != null) {
                            // Re-queued frames go back through the send handler, which caches them
                            // again if that send fails.
                            queueSignalData(signalData);
                        }
                    }
                }
                signalCaches.clear();
            }
            List<SoftReference<RelayData>> relayCaches = signalCache.getRelayCaches();
            if (relayCaches != null) {
                for (SoftReference<RelayData> reference : relayCaches) {
                    if (reference != null) {
                        RelayData relayData = reference.get();
                        if (relayData != null) {
                            queueRelayData(relayData);
                        }
                    }
                }
                relayCaches.clear();
            }
            // After both lists have been queued and emptied, clearAll leaves the cache empty for
            // the next disconnect.
            signalCache.clearAll();
        }

        /**
         * queueRelayData
         */
        private void queueRelayData(RelayData relayData) {
            Message message = Message.obtain();
            message.what = SendHandler.MSG_RELAY;
            message.obj = relayData;
            if (sendHandler != null) {
                sendHandler.sendMessage(message);
            }
        }

        /**
         * queueSignalData
         */
        private void queueSignalData(SignalData signalData) {
            Message message = Message.obtain();
            message.what = SendHandler.MSG_SIGNAL;
            message.obj = signalData;
            if (sendHandler != null) {
                sendHandler.sendMessage(message);
            }
        }

        /**
         * sendProtocol
         */
        private void sendProtocol(ExchangeProtocol protocol) {
            // Protocol frames are wrapped as SignalData of type 255 and sent under MSG_PROTOCOL,
            // which the send handler never caches.
            Message message = Message.obtain();
            message.what = SendHandler.MSG_PROTOCOL;
            SignalData signal = new SignalData();
            signal.type = 255;
            signal.data = protocol.toByteArray();
            message.obj = signal;
            if (sendHandler != null) {
                sendHandler.sendMessage(message);
            }
        }

        /**
         * sendLogin
         */
        private void sendLogin() {
            // The 20 second login timeout is re-armed on every login; without a matching response
            // in that time onLoginTimeout fails the first connect or retries a reconnect.
            timeoutHandler.removeMessages(MSG_LOGIN_TIMEOUT);
            timeoutHandler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT, 20000L);

            // The access token comes back asynchronously; an empty value is treated like an
            // exception, which on a first connect reports OBTAIN_ACCESS_TOKEN_FAILED and during
            // reconnection schedules another try.
            getSessionContext().addStringListener(new StringListener() {

                @Override
                public void onStringChanged(String value) {
                    try {
                        if (TextUtils.isEmpty(value)) {
                            throw new Exception("Access Token is empty.");
                        }
                        Logd("signal send login,status =  " + getState());
                        sendLoginProtocol(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (isConnecting()) {
                            notifyError(ChannelStatus.OBTAIN_ACCESS_TOKEN_FAILED);
                        } else if (isReconnecting()) {
                            continueReconnect();
                        }
                    }
                }
            });
        }

        /**
         * onLoginTimeout
         */
        private synchronized void onLoginTimeout() {
            // On a first connect the timeout is reported as LoginResult.FAILED, which also closes
            // the session; during reconnection it schedules the next attempt.
            Loge("login timeout,status = " + getState());
            if (isConnecting()) {
                sendLoginResult(LoginResult.FAILED);
            } else if (isReconnecting()) {
                continueReconnect();
            }
        }

        /**
         * handleDisconnect
         */
        private synchronized void handleDisconnect() {
            // With retryCount 0 and auto-reconnect off, a drop is reported at once as DISCONNECTED
            // and no reconnection is tried.
            if (retryCount == 0 && !mAutoReconnect) {
                notifyError(ChannelStatus.DISCONNECTED);
            } else if (!isConnected()) {
                Loge("reconnect,is not connected");
            } else {
                setState(State.RECONNECTING);
                // Without auto-reconnect, retryCount is the reconnect window in milliseconds: if
                // the session is still reconnecting when MSG_RECONNECT_TIMEOUT fires, it reports
                // DISCONNECTED. With auto-reconnect there is no window and attempts go on every
                // two seconds.
                if (!mAutoReconnect) {
                    timeoutHandler.removeMessages(MSG_RECONNECT_TIMEOUT);
                    timeoutHandler
                            .sendEmptyMessageDelayed(MSG_RECONNECT_TIMEOUT, retryCount);
                }
                continueReconnect();
            }
        }

        /**
         * continueReconnect
         */
        private synchronized void continueReconnect() {
            Loge("continueReconnect,status = " + getState());
            if (isReconnecting()) {
                // The old connector is closed and dropped before every new attempt, so failed
                // attempts do not pile up open connectors.
                if (connector != null) {
                    connector.close();
                    connector = null;
                }
                timeoutHandler.removeMessages(MSG_RECONNECT);
                // Re-posting after removeMessages keeps at most one pending attempt; attempts come
                // RECONNECT_DELAY (2000 ms) after each failure, not on a fixed clock.
                timeoutHandler.sendEmptyMessageDelayed(MSG_RECONNECT, RECONNECT_DELAY);
            }
        }

        /**
         * reconnect
         */
        private synchronized void reconnect() {
            if (isReconnecting()) {
                Logd("signal reconnect ");
                // Each attempt first asks the settings for a boolean result; on true the address
                // is reloaded from the current config before the connector opens, and on false
                // another attempt is scheduled.
                getSessionContext().addBooleanListener(new BooleanListener() {

                    @Override
                    public void onBooleanChanged(boolean value) {
                        Logd("signal reconnect getServerinfo :" + value);
                        if (value) {
                            SignalConfig config = getSignalConfig();
                            setAddress(config.host, config.port, config.protocolType);
                            openConnector();
                        } else {
                            continueReconnect();
                        }
                    }
                });
            }
        }

        /**
         * onReconnectTimeout
         */
        private synchronized void onReconnectTimeout() {
            Logd("signal reconnect timeout " + getState());
            if (isReconnecting()) {
                notifyError(ChannelStatus.DISCONNECTED);
            }
        }

        /**
         * sendSignalLogin
         */
        private void sendLoginProtocol(String accessToken) {
            // The login collects its fields from the settings at send time; getCredentials is
            // dereferenced without a null check, so credentials must be set before the connection
            // logs in.
            SettingsProvider session = getSessionContext();
            int productType = session.getProductType();
            Credentials credentials = session.getCredentials();
            String osPackageName = session.getPackageName();
            int osType = session.getOsType();
            String osVersion = session.getOsVersion();
            int framerate = session.getFrameRate();
            String version = session.getSdkVersion();
            String versionNumber = session.getAppName();
            String clientSdkId = session.getAccountId();
            String clientId = session.getUserName();
            String clientAppId = session.getAppGuid();
            // 发送登录鉴权（含应用信息）。
            ExchangeProtocol protocol = SignalMessages.buildLogin(productType,
                    credentials.accountId, credentials.appGuid,
                    credentials.userName, osPackageName, osType,
                    accessToken, framerate, version, osVersion, versionNumber,
                    clientSdkId, clientId, clientAppId);
            // The id is stored before the frame is queued, so a fast response can already be
            // matched against it.
            loginId = protocol.getId();
            Logd("signal send login,id =  " + loginId);
            sendProtocol(protocol);
        }

        /**
         * exitProtocol
         */
        private void sendExitProtocol() {
            // Runs on the send thread, so the exit frame is written directly on the connector
            // instead of being queued; failures are printed and the close is scheduled anyway.
            if (connector != null) {
                try {
                    ExchangeProtocol protocol = SignalMessages.buildHeartbeat();
                    SignalData signal = new SignalData();
                    signal.type = 255;
                    signal.data = protocol.toByteArray();
                    Logd("sendexitprotocol ");
                    connector.sendRelayData(signal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // MSG_CLOSE goes to timeoutHandler, whose thread is not one that handleClose quits,
            // and gives the exit frame about 500 ms to go out.
            timeoutHandler.sendEmptyMessageDelayed(MSG_CLOSE, 500L);
        }

        /**
         * startSendThread
         */
        private void startSendThread() {
            // Idempotent: while a thread exists nothing changes, and the handler is bound to the
            // new thread's looper.
            if (sendThread == null) {
                sendThread = new HandlerThread("signal_send_thread");
                sendThread.start();
                sendHandler = new SendHandler(sendThread.getLooper());
            }
        }

        /**
         * stopSendThread
         */
        private void stopSendThread() {
            if (sendHandler != null) {
                // Pending sends are removed before the thread quits; nulling the handler makes
                // sendCommand and sendData return false from then on.
                sendHandler.removeCallbacksAndMessages(null);
            }
            if (sendThread != null) {
                sendThread.quit();
                sendThread = null;
            }
            sendHandler = null;
        }

        /**
         * startReceiveThread
         */
        private void startReceiveThread() {
            if (receiveThread == null) {
                // The receive side gets its own thread and looper, so slow listener callbacks
                // never delay outgoing frames.
                receiveThread = new HandlerThread("signal_send_thread");
                receiveThread.start();
                receiveHandler = new ReceiveHandler(receiveThread.getLooper());
            }
        }

        /**
         * stopReceiveThread
         */
        private void stopReceiveThread() {
            // Queued incoming frames are discarded along with the thread.
            if (receiveHandler != null) {
                receiveHandler.removeCallbacksAndMessages(null);
            }
            if (receiveThread != null) {
                receiveThread.quit();
                receiveThread = null;
            }
            receiveHandler = null;
        }

        /**
         * Handles received signal data on the receive thread.
         */
        private class ReceiveHandler extends Handler {

            /**
             * MSG_RELAY
             */
            public static final int MSG_RELAY = 0x00;

            /**
             * Messages are handled on the looper's thread, which here is the receive thread.
             */
            public ReceiveHandler(Looper looper) {
                super(looper);
            }

            /**
             * handleMessage
             */
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case MSG_RELAY:
                            // Anything other than a non-null SignalData is logged and dropped.
                            if (msg.obj != null && msg.obj instanceof SignalData) {
                                SignalData signal = (SignalData) msg.obj;
                                // Type 255 frames are parsed as ExchangeProtocol; a frame that
                                // fails to parse is printed and dropped without affecting the
                                // connection.
                                if (255 == signal.type) {
                                    try {
                                        ExchangeProtocol protocol = ExchangeProtocol
                                                .parseFrom(signal.data);
                                        handleProtocol(protocol);
                                    } catch (InvalidProtocolBufferException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Logd("Received other Signal");
                                    // Other frame types go raw to the listener, read under the
                                    // lock so a concurrent stop can detach it safely.
                                    synchronized (mListenerLock) {
                                        if (mListener != null) {
                                            mListener.onData(signal.type, signal.data);
                                        }
                                    }
                                }
                            } else {
                                Loge("Received signal data is null.");
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any other failure while handling a frame is treated as a dropped connection
                    // unless the session is already stopped or disconnected.
                    e.printStackTrace();
                    Loge("receuved signal error " + getState());
                    if (!isStopped() && !isDisconnected()) {
                        onDisconnected();
                    }
                }
            }
        }

        /**
         * Sends signal data on the send thread.
         */
        private class SendHandler extends Handler {

            /**
             * MSG_PROTOCOL
             */
            public static final int MSG_PROTOCOL = 0x00;
            /**
             * MSG_RELAY
             */
            public static final int MSG_RELAY = 0x01;
            /**
             * MSG_SIGNAL
             */
            public static final int MSG_SIGNAL = 0x02;
            /**
             * MSG_CLOSE
             */
            public static final int MSG_CLOSE = 0x03;

            /**
             * Construct
             */
            public SendHandler(Looper looper) {
                // Messages are handled on the send thread, so the connector writes here never
                // block the caller.
                super(looper);
            }

            /**
             * handleMessage
             */
            @Override
            public void handleMessage(Message msg) {
                Logd(" SendHandler " + msg.what + "/" + getState());
                try {
                    switch (msg.what) {
                        case MSG_PROTOCOL:
                            // Protocol frames such as login and ping must go out before CONNECTED,
                            // so they are sent in any live state, dropped otherwise and never
                            // cached.
                            if (isConnecting() || isConnected() || isReconnecting()) {
                                if (connector != null) {
                                    connector.sendRelayData((SignalData) msg.obj);
                                }
                            }
                            break;
                        case MSG_RELAY:
                            RelayData relayData = (RelayData) msg.obj;
                            // When connected, a relay frame is cached only if sendControl returns
                            // false and the frame asked for caching; when connecting or
                            // reconnecting it is cached if asked, and in any other state it is
                            // dropped.
                            if (isConnected() && connector != null) {
                                // Just store send failed data
                                if (!connector.sendControl(relayData) && relayData.needCache
                                        && signalCache != null) {
                                    signalCache.cacheRelayData((RelayData) msg.obj);
                                }
                            } else if (isConnecting() || isReconnecting()) {
                                if (relayData.needCache && signalCache != null) {
                                    signalCache.cacheRelayData((RelayData) msg.obj);
                                }
                            }
                            break;
                        case MSG_SIGNAL:
                            // Signal data is cached on failure or while not yet connected
                            // regardless of any flag, and dropped when the session is stopped or
                            // disconnected.
                            if (isConnected() && connector != null) {
                                if (!connector.sendRelayData((SignalData) msg.obj) && signalCache != null) {
                                    signalCache.cacheSignalData((SignalData) msg.obj);
                                }
                            } else if (isConnecting() || isReconnecting()) {
                                if (signalCache != null) {
                                    signalCache.cacheSignalData((SignalData) msg.obj);
                                }
                            }
                            break;
                        case MSG_CLOSE:
                            // The foreground-close request queued by closeSession lands here and
                            // sends the exit frame.
                            sendExitProtocol();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // On a send exception the failing frame is cached (signal data always, relay
                    // data only if needCache) and the drop is handled like a disconnect; protocol
                    // frames are not cached.
                    e.printStackTrace();
                    if (!isStopped() && !isDisconnected()) {
                        if (msg.what == MSG_SIGNAL && signalCache != null) {
                            signalCache.cacheSignalData((SignalData) msg.obj);
                        } else if (msg.what == MSG_RELAY) {
                            RelayData relayData = (RelayData) msg.obj;
                            if (relayData.needCache && signalCache != null) {
                                signalCache.cacheRelayData(relayData);
                            }
                        }
                        onDisconnected();
                    }
                }
            }
        }
    }

}
