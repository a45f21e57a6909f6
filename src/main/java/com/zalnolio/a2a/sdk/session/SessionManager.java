package com.zalnolio.a2a.sdk.session;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalnolio.a2a.sdk.base.AddOnService;
import com.zalnolio.a2a.sdk.base.DesktopService;
import com.zalnolio.a2a.sdk.base.DesktopView;
import com.zalnolio.a2a.sdk.base.RelayService;
import com.zalnolio.a2a.sdk.base.StartCallback;
import com.zalnolio.a2a.sdk.base.UserAuthInterface;
import com.zalnolio.a2a.sdk.base.UserData;
import com.zalnolio.a2a.sdk.base.VoipService;
import com.zalnolio.a2a.sdk.server.AccessToken;
import com.zalnolio.a2a.sdk.server.AppInfo;
import com.zalnolio.a2a.sdk.server.AuthRequest;
import com.zalnolio.a2a.sdk.server.DeviceInfo;
import com.zalnolio.a2a.sdk.server.DeviceInfo2;
import com.zalnolio.a2a.sdk.server.DeviceInfoRequest;
import com.zalnolio.a2a.sdk.server.ServerConfig;
import com.zalnolio.a2a.sdk.server.ServerConfig2;
import com.zalnolio.a2a.sdk.server.ServerUrlRequest;
import com.zalnolio.a2a.sdk.server.TokenRequest;
import com.zalnolio.framework.core.SignalConfig;
import com.zalnolio.framework.desktop.DesktopCodec;
import com.zalnolio.framework.desktop.DesktopMode;
import com.zalnolio.framework.download.DownloadInfo;
import com.zalnolio.framework.download.Downloader;
import com.zalnolio.framework.graphic.constants.KeyEventCode;
import com.zalnolio.framework.graphic.util.PackageUtil;
import com.zalnolio.framework.model.AccountInfo;
import com.zalnolio.framework.model.SystemInfo;
import com.zalnolio.framework.observer.ObserverDispatcher;
import com.zalnolio.framework.request.HttpRequest2;
import com.zalnolio.framework.settings.BooleanListener;
import com.zalnolio.framework.settings.Credentials;
import com.zalnolio.framework.graphic.screenshot.activity.AppShotService;
import com.zalnolio.framework.settings.HostList;
import com.zalnolio.framework.settings.SettingsProvider;
import com.zalnolio.framework.settings.StringListener;
import com.zalnolio.framework.signal.DefaultSignalManager;
import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.framework.utils.RelayUtils;
import com.zalnolio.framework.voip.VoipEngine;
import com.zalnolio.framework.voip.VoipEngineFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The running SDK: keeps the app's credentials, fetches the server addresses and the access
 * token, logs in on the signal server and runs the desktop, voip, relay and add-on services on
 * its relay channel.
 */
class SessionManager implements SettingsProvider {

    static final String SDK_VERSION = "1.0";
    private static final int SDK_VERSION_CODE = 1;
    private static final int PRODUCT_TYPE = 1;
    private static final short VOIP_TYPE = 207;
    private static final short CUSTOM_DATA_TYPE = 208;

    final Handler handler = new Handler(Looper.getMainLooper());
    StartCallback loginListener;

    private Context context;
    private String appId;
    private String appKey;
    private String accountKey;
    private String mainUrl;
    private boolean keepOnline;
    private String accountId;
    private String userName;
    private String appGuid;
    private String guid;
    private ServerConfig2 urls;
    private ServerConfig serverConfig;
    private AccessToken accessToken;
    private DefaultSignalManager signalManager;
    private boolean loggedIn;
    private final SignalHandler signalHandler = new SignalHandler();
    private A2ADesktopService desktopService;
    private A2AVoipService voipService;
    private A2ARelayService relayService;
    private A2AAddOnService addOnService;

    void Logd(String msg) {
        LogUtil.D("[Session]" + msg);
    }

    void logStatus(String msg) {
        LogUtil.E("[Session]" + msg);
    }

    public void init(Context context, String appId, String appKey, String accountKey,
            String mainUrl, boolean keepOnline) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        this.accountKey = accountKey;
        this.mainUrl = mainUrl;
        this.keepOnline = keepOnline;
        this.appGuid = RelayUtils.getAppGuid(this.context);
        this.guid = RelayUtils.getGuid(this.context);
        // the screens are followed from the start, so a shared desktop shows the one on top
        AppShotService.getInstance().init(this.context);
    }

    public String getAppGuid() {
        return appGuid;
    }

    /** Logs in as accountId (shown to others as userName); the callback runs on the main thread. */
    public void start(String accountId, String userName, StartCallback callback) {
        this.loginListener = callback;
        if (signalManager != null && signalManager.isStart()) {
            signalManager.onOnlineChanged(keepOnline);
            return;
        }
        this.accountId = accountId;
        this.userName = userName;
        new ServerUrlRequest(mainUrl, appId, appKey, accountKey).setListener(
                new HttpRequest2.ResponseListener<ServerConfig2>() {
                    @Override
                    public void onSuccess(ServerConfig2 data) {
                        urls = data;
                        fetchServerConfig(new BooleanListener() {
                            @Override
                            public void onBooleanChanged(boolean value) {
                                if (value) {
                                    registerDevice();
                                    login();
                                } else {
                                    onLoginFailed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String description) {
                        logStatus("server urls failed " + code + " " + description);
                        onLoginFailed();
                    }
                }).execute();
    }

    public void stop(boolean force) {
        loggedIn = false;
        if (signalManager != null) {
            signalManager.onSessionState(force);
        }
    }

    public void release() {
        stop(true);
        if (desktopService != null) {
            desktopService.release();
            desktopService = null;
        }
        if (voipService != null) {
            voipService.release();
            voipService = null;
        }
        if (relayService != null) {
            relayService.release();
            relayService = null;
        }
        signalManager = null;
    }

    public boolean isStart() {
        return loggedIn;
    }

    public Object getService(String name) {
        if (!loggedIn) {
            return null;
        }
        if ("desktop-service".equals(name)) {
            return desktopService;
        } else if ("voip-service".equals(name)) {
            return voipService;
        } else if ("relay-service".equals(name)) {
            return relayService;
        } else if ("addon-service".equals(name)) {
            return addOnService;
        }
        return null;
    }

    SignalHandler getSignalHandler() {
        return signalHandler;
    }

    private void login() {
        SignalConfig config = getSignalConfig();
        if (config == null || TextUtils.isEmpty(config.host)) {
            onLoginFailed();
            return;
        }
        if (signalManager == null) {
            signalManager = new DefaultSignalManager(this);
        }
        signalManager.setListener(new SignalSessionCallback(this));
        signalManager.onOnlineChanged(keepOnline);
    }

    private void registerDevice() {
        if (TextUtils.isEmpty(urls.getAutoRegisterUrl())) {
            return;
        }
        DeviceInfo info = new DeviceInfo();
        info.url = urls.getAutoRegisterUrl();
        info.appId = appId;
        info.appKey = appKey;
        info.accountKey = accountKey;
        info.manufacturer = Build.MANUFACTURER;
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.imei = guid;
        info.appGuid = appGuid;
        info.packageName = context.getPackageName();
        info.appVersion = SDK_VERSION;
        info.appName = getAppName();
        new DeviceInfoRequest(info).execute();
    }

    private void fetchServerConfig(final BooleanListener listener) {
        DeviceInfo2 device = new DeviceInfo2();
        device.url = urls.getServerConfigUrl();
        device.appId = appId;
        device.appKey = appKey;
        device.accountKey = accountKey;
        device.appGuid = appGuid;
        device.packageName = context.getPackageName();
        device.manufacturer = Build.MANUFACTURER;
        device.model = Build.MODEL;
        new AuthRequest(device).setListener(new HttpRequest2.ResponseListener<ServerConfig>() {
            @Override
            public void onSuccess(ServerConfig data) {
                serverConfig = data;
                listener.onBooleanChanged(true);
            }

            @Override
            public void onError(int code, String description) {
                logStatus("server config failed " + code + " " + description);
                listener.onBooleanChanged(false);
            }
        }).execute();
    }

    void onLoginSuccess() {
        Logd("login success as " + accountId);
        loggedIn = true;
        if (desktopService == null) {
            desktopService = new A2ADesktopService();
            voipService = new A2AVoipService();
            relayService = new A2ARelayService();
            addOnService = new A2AAddOnService();
        }
        final StartCallback callback = loginListener;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    void onLoginFailed() {
        loggedIn = false;
        if (signalManager != null) {
            signalManager.onSessionState(false);
        }
        final StartCallback callback = loginListener;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed();
                }
            });
        }
    }

    void onSignalDisconnected() {
        loggedIn = false;
        final StartCallback callback = loginListener;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDisconnected();
                }
            });
        }
    }

    /** A service's session has ended: its engine is set back to idle for the next one. */
    void releaseService(short type) {
        if (type == DesktopCodec.SIGNAL_TYPE && desktopService != null) {
            desktopService.codec.stop();
        } else if (type == VOIP_TYPE && voipService != null) {
            voipService.engine.exit();
        }
    }

    UserData toUserData(SystemInfo systemInfo, AccountInfo accountInfo) {
        UserData data = new UserData();
        if (accountInfo != null) {
            data.accountId = accountInfo.accountId;
            data.userName = accountInfo.userName;
        }
        if (systemInfo != null) {
            UserData.OsType[] types = UserData.OsType.values();
            data.osType = systemInfo.osType >= 0 && systemInfo.osType < types.length
                    ? types[systemInfo.osType] : null;
            data.osVersion = systemInfo.osVersion;
        }
        return data;
    }

    // ---- SettingsProvider: what the engine reads of this session ----

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public SignalConfig getSignalConfig() {
        if (serverConfig == null) {
            return null;
        }
        SignalConfig config = new SignalConfig();
        config.host = serverConfig.getSignalConfig().getIpv4();
        config.port = serverConfig.getSignalConfig().getPort();
        config.protocolType = serverConfig.getSignalConfig().getTlsPort();
        config.secondaryHost = serverConfig.getSocketSsl().getDownUrl();
        config.authPath = serverConfig.getSocketSsl().getMd5();
        config.timeoutMs = 30000;
        return config;
    }

    /** The login's credentials, in the fields DefaultSignalManager reads them from. */
    @Override
    public Credentials getCredentials() {
        Credentials credentials = new Credentials();
        credentials.accountId = appId;
        credentials.appGuid = appKey;
        credentials.userName = accountKey;
        credentials.accountKey = accountKey;
        return credentials;
    }

    @Override
    public Credentials getAccount() {
        return getCredentials();
    }

    @Override
    public HostList getHostList() {
        HostList hosts = new HostList();
        List<String> voip = serverConfig == null ? null : serverConfig.getVoipAddresses();
        hosts.remoteUserId = voip == null || voip.isEmpty() ? null : voip.get(0);
        return hosts;
    }

    @Override
    public ObserverDispatcher getMediaSettings() {
        return signalHandler;
    }

    @Override
    public int getProductType() {
        return PRODUCT_TYPE;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getAppName() {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public String getServerAddress() {
        return guid;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public int getOsType() {
        return UserData.OsType.ANDROID.ordinal();
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Also what A2ASDK.getSdkVersion reports. */
    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public int getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    @Override
    public int getFrameRate() {
        return SDK_VERSION_CODE;
    }

    @Override
    public void addStringListener(final StringListener listener) {
        if (accessToken != null && accessToken.isValid()) {
            listener.onStringChanged(accessToken.getAccessToken());
            return;
        }
        AppInfo app = new AppInfo();
        app.url = urls == null ? null : urls.getAccessTokenUrl();
        app.appId = appId;
        app.appKey = appKey;
        app.accountKey = accountKey;
        app.packageName = context.getPackageName();
        new TokenRequest(app).setListener(new HttpRequest2.ResponseListener<AccessToken>() {
            @Override
            public void onSuccess(AccessToken data) {
                accessToken = data;
                listener.onStringChanged(data.getAccessToken());
            }

            @Override
            public void onError(int code, String description) {
                logStatus("access token failed " + code + " " + description);
                listener.onStringChanged(null);
            }
        }).execute();
    }

    @Override
    public void addBooleanListener(BooleanListener listener) {
        fetchServerConfig(listener);
    }

    /**
     * The relay channel: messages for other users go out through the signal manager, what the
     * signal server relays to this user goes to each observer until one takes it.
     */
    class SignalHandler implements ObserverDispatcher {
        private final List<ObserverListener> observers = new CopyOnWriteArrayList<ObserverListener>();

        void handleData(int type, byte[] data) {
            for (ObserverListener observer : observers) {
                if (observer.onProtocolReceived(type, data)) {
                    return;
                }
            }
        }

        void handlePeerEvent(String findId, String userId, boolean online) {
            for (ObserverListener observer : observers) {
                if (observer.shouldConsume(findId, userId, online)) {
                    return;
                }
            }
        }

        @Override
        public void addObserver(ObserverListener listener) {
            observers.add(listener);
        }

        @Override
        public void removeObserver(ObserverListener listener) {
            observers.remove(listener);
        }

        @Override
        public void notifyEvent(String findId, String userId) {
            if (signalManager != null) {
                signalManager.onMessage(findId, userId);
            }
        }

        @Override
        public void sendMessage(int type, byte[] data, String fromId, String toId, boolean reliable) {
            if (signalManager != null) {
                signalManager.onRelayData(toId, (short) type, data, reliable);
            }
        }
    }

    /** The desktop service on DesktopCodec. */
    class A2ADesktopService implements DesktopService {
        final SessionManager outer = SessionManager.this;
        UserAuthInterface authListener;
        DesktopListener desktopListener;
        GraphicStatusCallback pauseListener;
        GraffitiOperationCallback graffitiListener;
        final DesktopCodec codec = new DesktopCodec(SessionManager.this, new DesktopSessionListener(this));
        private DesktopQualityLevel localQuality = DesktopQualityLevel.SD_LEVEL;

        @Override
        public void setDesktopListener(DesktopListener listener) {
            desktopListener = listener;
        }

        @Override
        public void setUserAuthInterface(UserAuthInterface authInterface) {
            authListener = authInterface;
        }

        @Override
        public void startRequest(String remoteId, DesktopRequestMode requestMode, boolean force) {
            if (serverConfig != null) {
                codec.setServer(serverConfig.getDesktopConfig().getIpv4(), serverConfig.getDesktopConfig().getPort());
            }
            codec.startRequest(remoteId, requestMode == DesktopRequestMode.ASK_HELP
                    ? DesktopCodec.Role.ASKER : DesktopCodec.Role.OFFERER, force);
        }

        @Override
        public void stopRequest() {
            codec.stop();
        }

        @Override
        public boolean isStart() {
            return !codec.isIdle();
        }

        @Override
        public boolean isIdle() {
            return codec.isIdle();
        }

        @Override
        public boolean isConnecting() {
            return codec.isConnecting();
        }

        @Override
        public boolean isInService() {
            return codec.isInService();
        }

        @Override
        public void acceptRequest() {
            codec.acceptRequest();
        }

        @Override
        public void rejectRequest() {
            codec.rejectRequest();
        }

        @Override
        public void pauseLocalDesktop() {
            codec.toggleGraphic(false);
        }

        @Override
        public void resumeLocalDesktop() {
            codec.toggleGraphic(true);
        }

        @Override
        public boolean localDesktopPaused() {
            return !codec.isGraphicEnabled();
        }

        @Override
        public DesktopQualityLevel getLocalDesktopQuality() {
            return localQuality;
        }

        @Override
        public void setLocalDesktopQuality(DesktopQualityLevel qualityLevel) {
            localQuality = qualityLevel;
        }

        @Override
        public void setRemoteDesktopQuality(DesktopQualityLevel qualityLevel) {
            codec.setMode(DesktopMode.values()[qualityLevel.ordinal()]);
        }

        @Override
        public void toggleGraffiti(boolean enable, GraffitiOperationCallback callback) {
            graffitiListener = callback;
            codec.toggleGraffiti(enable);
        }

        @Override
        public void setGraffitiProperties(IGraffitiProperties properties) {
        }

        @Override
        public void setDesktopView(DesktopView desktopView) {
            codec.setDisplay(desktopView);
        }

        @Override
        public void keyEvent(KeyEventCode keyCode) {
            codec.sendKey(keyCode.getCode());
        }

        @Override
        public void setGraphicStatusCallback(GraphicStatusCallback callback) {
            pauseListener = callback;
        }

        @Override
        public void release() {
            codec.release();
        }
    }

    /** The voice service on DefaultVoipManager. */
    class A2AVoipService implements VoipService {
        final SessionManager outer = SessionManager.this;
        UserAuthInterface authListener;
        VoipListener voipListener;
        boolean isVideoVoip;
        final VoipEngine engine = VoipEngineFactory.create(VOIP_TYPE, SessionManager.this,
                new VoipSessionListener(this));

        @Override
        public void setVoiceListener(VoipListener listener) {
            voipListener = listener;
        }

        @Override
        public void setUserAuthInterface(UserAuthInterface userAuth) {
            authListener = userAuth;
        }

        @Override
        public void startVoip(String remoteId, boolean forceRequest) {
            // no token yet: the engine makes the session id, and the peer's guid comes with its answer
            engine.connectPeer(remoteId, "", forceRequest);
        }

        @Override
        public void stopVoip() {
            engine.exit();
        }

        @Override
        public boolean isStart() {
            return !engine.isStopped();
        }

        @Override
        public boolean isMute() {
            return engine.isMute();
        }

        @Override
        public void setMute(boolean mute) {
            engine.setMute(mute);
        }

        @Override
        public void acceptRequest() {
            engine.setSpeakerOn(true);
        }

        @Override
        public void rejectRequest() {
            engine.setSpeakerOn(false);
        }

        @Override
        public void release() {
            engine.release();
        }
    }

    /** The app's JSON messages to another user, sent once the signal server finds the user online. */
    class A2ARelayService implements RelayService, ObserverDispatcher.ObserverListener {
        private RelayListener relayListener;
        /** Each message waiting for its find answer, by find id: the receiver and the JSON. */
        private final Map<String, String[]> pendingSends = new HashMap<String, String[]>();

        A2ARelayService() {
            signalHandler.addObserver(this);
        }

        @Override
        public void setRelayListener(RelayListener listener) {
            relayListener = listener;
        }

        @Override
        public synchronized void sendRelayCustomData(String toId, String json) {
            String findId = RelayUtils.createFindId();
            pendingSends.put(findId, new String[] {toId, json});
            signalHandler.notifyEvent(findId, toId);
        }

        @Override
        public boolean onProtocolReceived(int type, byte[] data) {
            if (type != CUSTOM_DATA_TYPE) {
                return false;
            }
            final String json = new String(data);
            final RelayListener listener = relayListener;
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceiveCustomData(json);
                    }
                });
            }
            return true;
        }

        @Override
        public synchronized boolean shouldConsume(String findId, String userId, boolean onLine) {
            final String[] pending = findId == null ? null : pendingSends.remove(findId);
            if (pending == null) {
                return false;
            }
            if (onLine) {
                signalHandler.sendMessage(CUSTOM_DATA_TYPE, pending[1].getBytes(), accountId, pending[0], true);
            } else {
                final RelayListener listener = relayListener;
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUserOffline();
                        }
                    });
                }
            }
            return true;
        }

        @Override
        public void release() {
            signalHandler.removeObserver(this);
        }
    }

    /**
     * The screen add-on that remote control of the whole device needs: checks it is installed and
     * downloads its package when the user agrees; installing it is the device's.
     */
    class A2AAddOnService implements AddOnService {
        private CheckDownloadCallback callback;
        private String url;
        private Downloader downloader;

        @Override
        public void startCheckDownload(boolean needConfirm, CheckDownloadCallback callback, String url) {
            this.callback = callback;
            this.url = url;
            if (TextUtils.isEmpty(url)) {
                callback.onNotDetected();
            } else if (PackageUtil.isCloudCcInstalled(context)) {
                callback.onInstall();
            } else if (needConfirm) {
                callback.onUpdate();
            } else {
                downloadAndInstall();
            }
        }

        @Override
        public void downloadAndInstall() {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            DownloadInfo info = new DownloadInfo();
            info.url = url;
            info.fileName = "addon.apk";
            downloader = new Downloader(context, info);
            downloader.download();
        }

        @Override
        public void dontDownloadAndInstall() {
            if (callback != null) {
                callback.onNotUpdate();
            }
        }

        @Override
        public void stop() {
            callback = null;
            downloader = null;
        }
    }
}
