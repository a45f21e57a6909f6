/*
 * Base connection that owns a lazily created CallManager, receives its callbacks and turns them
 * into ConnectionEvents.Listener calls. Subclasses fill the shared session settings and start the
 * engine in connect(), which start() invokes. Candidate events raised after onSendOffer are queued
 * and delivered in order when setSessionId is called. The fatal, retryable and close paths drop
 * the engine reference before notifying, so hasEngine already reports false inside those
 * callbacks.
 */
package com.zalnolio.framework.voip;

import android.content.Context;

import com.zalnolio.framework.call2.CallManager;
import com.zalnolio.framework.call2.IceConfig;
import com.zalnolio.framework.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

abstract class VoipConnection implements CallManager.CallListener, ConnectionEvents {
    /**
     * Null until getEngine first runs, and set back to null by close, hangup, permission loss,
     * errors and onClosed; mute and candidate calls are ignored while it is null.
     */
    private CallManager engine;
    protected Listener listener;
    // 发出offer后暂存的事件,在setSessionId时统一回调
    private List<PendingEvent> pendingEvents;
    private IceConfig.IceServerSettings sessionInfo = new IceConfig.IceServerSettings();
    private String accessToken;
    private Context context;

    VoipConnection(Context context, Listener listener) {
        this.listener = listener;
        // Only the application context is kept, so the engine created later does not hold on to a
        // shorter-lived context passed in.
        this.context = context.getApplicationContext();
    }

    class PendingEvent {
        public String id;
        public int label;
        public String timestamp;
    }


    protected abstract void connect();

    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    protected String getAccessToken() {
        return accessToken;
    }

    /**
     * 获取会话信息,用于建立连接
     */
    public IceConfig.IceServerSettings getSessionInfo() {
        return sessionInfo;
    }

    private void notifyAudioFailed() {
        if (listener != null) {
            listener.onAudioError();
        }
    }

    private void notifyCompleteClosed() {
        if (listener != null) {
            listener.onCompleteClosed();
        }
    }

    private void notifyRetryableError() {
        releaseEngine();
        if (listener != null) {
            listener.onRetryableError();
        }
    }

    private void notifyFatalError() {
        releaseEngine();
        if (listener != null) {
            listener.onFatalError();
        }
    }

    protected CallManager getEngine() {
        if (engine == null) {
            engine = new CallManager(context, this);
        }
        return engine;
    }

    /**
     * Forgets the engine without calling disconnect, unlike close and onRemoteHangup.
     */
    private void releaseEngine() {
        if (engine != null) {
            engine = null;
        }
    }

    public void start() {
        connect();
    }

    public void close() {
        if (engine != null) {
            engine.disconnect();
            engine = null;
        }
    }

    public void setMute(boolean muted) {
        LogUtil.D("setMute " + muted);
        if (engine != null) {
            engine.setMuted(muted);
        }
    }

    public boolean isMute() {
        return engine != null ? engine.isMuted() : false;
    }

    public void sendVoipMessage(int label, String candidate, String id) {
        if (engine != null) {
            engine.onRemoteIceCandidate(label, candidate, id);
        }
    }

    /**
     * The answer goes to the engine first, then queued events are flushed; the flush runs even
     * when there is no engine.
     */
    public void setSessionId(String sessionId) {
        if (engine != null) {
            engine.handleRemoteAnswer(sessionId);
        }
        flushPendingEvents();
    }

    public boolean hasEngine() {
        return engine != null;
    }

    private void flushPendingEvents() {
        if (pendingEvents != null) {
            for (PendingEvent event : pendingEvents) {
                if (listener != null) {
                    listener.onEventReceived(event.label, event.id,
                            event.timestamp);
                }
            }
            pendingEvents.clear();
            pendingEvents = null;
        }
    }

    @Override
    public void onInitiatorDetermined(boolean caller) {
        // Setting the queue to null discards any events queued since onSendOffer without
        // delivering them, and later events go straight to the listener.
        pendingEvents = null;
        if (listener != null) {
            listener.onSessionStarted();
        }
    }

    @Override
    public void onCallFailed(boolean isCaller) {
        releaseEngine();
        if (listener != null) {
            listener.onSessionStopped();
        }
    }

    @Override
    public void onStatsReport(String rtt, String reports) {

    }

    @Override
    public void onIceConnected() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onIceDisconnected() {
        notifyFatalError();
    }

    @Override
    public void onRemoteHangup() {
        if (engine != null) {
            engine.disconnect();
            engine = null;
        }
        if (listener != null) {
            listener.onSessionReset();
        }
    }

    @Override
    public void onIceCandidate2(int label, String id, String timestamp) {
        if (pendingEvents != null) {
            PendingEvent event = new PendingEvent();
            event.label = label;
            event.id = id;
            event.timestamp = timestamp;
            pendingEvents.add(event);
        } else {
            if (listener != null) {
                listener.onEventReceived(label, id, timestamp);
            }
        }
    }

    @Override
    public void onSendAnswer(String answer) {
        if (listener != null) {
            listener.onRemoteUserSet(answer);
        }
    }

    @Override
    public void onSendOffer(String offer) {
        // The queue is created before the listener sees the offer, so events raised during or
        // after that callback wait for setSessionId; a second offer replaces the queue and drops
        // its contents.
        pendingEvents = new LinkedList<PendingEvent>();
        if (listener != null) {
            listener.onCallConfigured(getSessionInfo().username,
                    getSessionInfo().password, getSessionInfo().urls, offer);
        }
    }

    @Override
    public void onError2(String message) {
        LogUtil.E("onDisconnectWithErrorMessage => " + message);
        notifyFatalError();
    }

    @Override
    public void onAudioPermissionMissing(String message) {
        LogUtil.E("onUngrantedPermission => " + message);
        if (engine != null) {
            engine.disconnect();
            engine = null;
        }
        if (listener != null) {
            listener.onPermissionDenied(message);
        }
    }

    @Override
    public void onAudioErrorReport(int errorType, String error) {
        LogUtil.E("onRtcAudioError errorType=>" + errorType + ", errorMsg=>"
                + error);
        // Codes fall into three groups: -30, -23, -12 and -11 drop the engine and report a
        // retryable error; the nine codes below drop it and report a fatal error; -10 only reports
        // an audio error and keeps the engine. Any other code is just logged.
        switch (errorType) {
            case -30:
            case -23:
            case -12:
            case -11:
                notifyRetryableError();
                break;
            case -22:
            case -21:
            case -20:
            case -16:
            case -15:
            case -14:
            case -13:
            case -31:
            case -32:
                notifyFatalError();
                break;
            case -10:
                notifyAudioFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAudioTrackFailure(int errorType) {
        LogUtil.E("onRtcAudioTrackError errorType=>" + errorType);
        notifyFatalError();
    }

    @Override
    public void onClosed() {
        releaseEngine();
        notifyCompleteClosed();
    }
}
