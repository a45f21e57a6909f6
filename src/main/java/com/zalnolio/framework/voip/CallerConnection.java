/*
 * Places an outgoing call. start() calls connect(), which requires an access token, then fetches
 * session credentials through the ICE server request. Only on success does it store them in the
 * shared session settings and start the engine with the OPUS codec. A failed request reaches the
 * listener as onConnectFailed, and the engine is never created.
 */
package com.zalnolio.framework.voip;

import android.content.Context;
import android.text.TextUtils;

import com.zalnolio.framework.request.HttpRequest2;
import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.framework.ice.request.IceServerRequest;
import com.zalnolio.framework.ice.request.RequestParams2;
import com.zalnolio.framework.ice.request.SessionConfig;

import java.util.List;

class CallerConnection extends VoipConnection {
    Context context;
    String remoteUserId;

    CallerConnection(Context context, String remoteUserId, Listener listener) {
        super(context, listener);
        this.context = context;
        this.remoteUserId = remoteUserId;
    }

    @Override
    protected void connect() {
        // A null or empty token aborts before any network request, as a thrown
        // NullPointerException rather than a listener callback.
        if (TextUtils.isEmpty(getAccessToken())) {
            throw new NullPointerException("accessToken is null");
        }
        startCall(remoteUserId, getAccessToken());
    }

    private void startCall(String remoteUserId, String accessToken) {
        LogUtil.D("voip caller " + this.remoteUserId);
        RequestParams2 params = new RequestParams2();
        params.url = remoteUserId;
        params.accessToken = accessToken;
        IceServerRequest request = new IceServerRequest(params);
        request.setListener(new HttpRequest2.ResponseListener<SessionConfig>() {

            @Override
            public void onSuccess(SessionConfig t) {
                String username = t.getLocalId();
                String password = t.getLocalPassword();
                String urlac = t.getRemoteId();
                String passwordac = t.getRemotePassword();
                List<String> urls = t.getIceUrls();
                // The settings must be filled before connect, since the engine gets this same
                // object and onSendOffer later reads username, password and urls back from it.
                getSessionInfo().configureWithCredentials(username, password,
                        urlac, passwordac, urls);
                getEngine().connect(false, 0, "OPUS", true, false,
                        getSessionInfo());
            }

            @Override
            public void onError(int errorCode, String errorString) {
                if (listener != null) {
                    listener.onConnectFailed();
                }
            }
        });
        request.execute();
    }
}
