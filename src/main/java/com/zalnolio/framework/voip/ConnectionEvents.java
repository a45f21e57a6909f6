/*
 * Declares the callbacks a VoipConnection reports to its owner, from configuration and candidates
 * through connection, reset, errors and final close.
 */
package com.zalnolio.framework.voip;

import java.util.List;

interface ConnectionEvents {

    interface Listener {
        void onConnected();

        /**
         * Called when the engine produces an offer, with the credentials stored in the session
         * settings.
         */
        void onCallConfigured(String username, String password, List<String> urls, String offer);

        void onEventReceived(int label, String id, String timestamp);

        void onRetryableError();

        void onRemoteUserSet(String answer);

        void onSessionStarted();

        void onSessionStopped();

        void onFatalError();

        void onPermissionDenied(String errorMsg);

        void onSessionReset();

        void onAudioError();

        void onCompleteClosed();

        void onConnectFailed();
    }
}
