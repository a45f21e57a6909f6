/*
 * Lets any number of VoipListener objects observe one VoipService. setVoipService installs a
 * single internal listener on the service, and that listener forwards each callback through a
 * protected onVoip* method to a snapshot of the registered listeners. The other public methods
 * pass straight through to the wrapped service. They do nothing, or return false, until
 * setVoipService has received a non-null service. Registration and removal lock the listener list,
 * while dispatch walks a copy taken under that lock.
 */
package com.zalnolio.a2a.lib.sdk;

import com.zalnolio.a2a.sdk.base.UserAuthInterface;
import com.zalnolio.a2a.sdk.base.UserData;
import com.zalnolio.a2a.sdk.base.VoipService;
import com.zalnolio.a2a.sdk.base.VoipService.VoipListener;
import com.zalnolio.a2a.sdk.base.VoipService.VoipListener.VoipRequestFailed;

import java.util.ArrayList;
import java.util.List;

public class VoipServiceDecorator {
    /**
     * Every access is synchronized on this list. Duplicates are kept, so a listener added twice
     * gets each event twice, and one remove call drops only its first occurrence.
     */
    private ArrayList<VoipListener> listeners = new ArrayList<VoipListener>();
    /**
     * Stays null until setVoipService gets a non-null argument, and every pass-through method
     * checks it first.
     */
    private VoipService voipService;

    public void registerVoipListener(VoipListener lis) {
        synchronized (listeners) {
            listeners.add(lis);
        }
    }

    public void unRegisterVoipListener(VoipListener lis) {
        synchronized (listeners) {
            listeners.remove(lis);
        }
    }

    /**
     * A null argument is ignored and any earlier service is kept. The anonymous listener forwards
     * all eight callbacks to the protected onVoip* methods, so a subclass can override those to
     * intercept events.
     */
    public void setVoipService(VoipService voipService) {
        if (voipService == null)
            return;
        this.voipService = voipService;

        // Extending DefVoipListener supplies empty bodies, though all eight callbacks are
        // overridden here.
        voipService.setVoiceListener(new DefVoipListener() {

            @Override
            public void onRespondTimeout() {
                VoipServiceDecorator.this.onVoipRespondTimeout();
            }

            @Override
            public void onRequestSuccess() {
                VoipServiceDecorator.this.onVoipRequestSuccess();
            }

            @Override
            public void onRequestFailed(VoipRequestFailed failed) {
                VoipServiceDecorator.this.onVoipRequestFailed(failed);
            }

            @Override
            public void onRequestAuth(UserData caller) {
                VoipServiceDecorator.this.onVoipRequestAuth(caller);
            }

            @Override
            public void onRemoteClosed() {
                VoipServiceDecorator.this.onVoipRemoteClosed();
            }

            @Override
            public void onForceRequest(UserData caller) {
                VoipServiceDecorator.this.onVoipForceRequest(caller);
            }

            @Override
            public void onDisconnected() {
                VoipServiceDecorator.this.onVoipDisconnected();
            }

            @Override
            public void onCompleteClosed() {
                VoipServiceDecorator.this.onVoipCompleteClosed();
            }
        });
    }

    /**
     * Has no effect if called before setVoipService, so the service must be set first.
     */
    public void setUserAuthInterface(UserAuthInterface userAuth) {
        if (voipService != null) {
            voipService.setUserAuthInterface(userAuth);
        }
    }

    /**
     * Does nothing without a service; remoteID and forceRequest go to the service unchanged.
     */
    public void startVoip(final String remoteID, boolean forceRequest) {
        if (voipService != null) {
            voipService.startVoip(remoteID, forceRequest);
        }
    }

    public void stopVoip() {
        if (voipService != null) {
            voipService.stopVoip();
        }
    }

    public boolean isStart() {
        // Returns false both when no service is set and when the service reports it is not
        // started.
        return voipService == null ? false : voipService.isStart();
    }

    public boolean isMute() {
        return voipService == null ? false : voipService.isMute();
    }

    public void setMute(boolean mute) {
        if (voipService != null) {
            voipService.setMute(mute);
        }
    }

    public void acceptRequest() {
        if (voipService != null) {
            voipService.acceptRequest();
        }
    }

    public void rejectRequest() {
        if (voipService != null) {
            voipService.rejectRequest();
        }
    }

    /**
     * With no service set, nothing happens and the listener list keeps its entries; otherwise
     * listeners are cleared before the service is released.
     */
    public void release() {
        if (voipService != null) {
            synchronized (listeners) {
                listeners.clear();
            }
            voipService.release();
        }
    }

    /**
     * Returns null rather than an empty list when no listener is registered, and each dispatcher
     * uses that null as its early return. Otherwise it returns a shallow clone, so listeners run
     * with no lock held, and register or unregister calls made inside a callback do not disturb
     * the loop.
     */
    private List<VoipListener> copyVoipListener() {
        List<VoipListener> cloneLis = null;
        synchronized (listeners) {
            if (listeners.size() > 0)
                cloneLis = (List<VoipListener>) listeners.clone();
        }
        return cloneLis;
    }

    /**
     * Every onVoip* dispatcher follows this pattern: take a snapshot, then call listeners in
     * registration order on the calling thread. An exception thrown by one listener stops delivery
     * to the ones after it.
     */
    protected void onVoipRespondTimeout() {
        List<VoipListener> cloneLis = copyVoipListener();
        if (cloneLis == null)
            return;

        for (VoipListener lis : cloneLis) {
            lis.onRespondTimeout();
        }
    }

    protected void onVoipCompleteClosed() {
        List<VoipListener> cloneLis = copyVoipListener();
        if (cloneLis == null)
            return;

        for (VoipListener lis : cloneLis) {
            lis.onCompleteClosed();
        }
    }

    protected void onVoipDisconnected() {
        List<VoipListener> cloneLis = copyVoipListener();
        if (cloneLis == null)
            return;

        for (VoipListener lis : cloneLis) {
            lis.onDisconnected();
        }
    }

    /**
     * The same caller object is handed to every listener in turn.
     */
    protected void onVoipForceRequest(UserData caller) {
        List<VoipListener> cloneLis = copyVoipListener();
        if (cloneLis == null)
            return;

        for (VoipListener lis : cloneLis) {
            lis.onForceRequest(caller);
        }
    }

    protected void onVoipRemoteClosed() {
        List<VoipListener> cloneLis = copyVoipListener();
        if (cloneLis == null)
            return;

        for (VoipListener lis : cloneLis) {
            lis.onRemoteClosed();
        }
    }

    protected void onVoipRequestAuth(UserData caller) {
        List<VoipListener> cloneLis = copyVoipListener();
        if (cloneLis == null)
            return;

        for (VoipListener lis : cloneLis) {
            lis.onRequestAuth(caller);
        }
    }

    protected void onVoipRequestFailed(VoipRequestFailed failed) {
        List<VoipListener> cloneLis = copyVoipListener();
        if (cloneLis == null)
            return;

        for (VoipListener lis : cloneLis) {
            lis.onRequestFailed(failed);
        }
    }

    protected void onVoipRequestSuccess() {
        List<VoipListener> cloneLis = copyVoipListener();
        if (cloneLis == null)
            return;

        for (VoipListener lis : cloneLis) {
            lis.onRequestSuccess();
        }
    }

    /**
     * Empty implementation of every VoipListener callback, for subclasses that only need some
     * events.
     */
    public static class DefVoipListener implements VoipListener {

        @Override
        public void onRequestAuth(UserData user) {
        }

        @Override
        public void onForceRequest(UserData caller) {
        }

        @Override
        public void onRespondTimeout() {
        }

        @Override
        public void onRequestSuccess() {
        }

        @Override
        public void onRequestFailed(VoipRequestFailed failed) {
        }

        @Override
        public void onRemoteClosed() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onCompleteClosed() {
        }
    }
}
