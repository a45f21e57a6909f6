package com.zalnolio.framework.settings;

import android.content.Context;

import com.zalnolio.framework.core.SignalConfig;
import com.zalnolio.framework.observer.ObserverDispatcher;

/**
 * What the signal, voip, desktop and camera managers read of the running session: the app's
 * credentials, this device, the server addresses and the relay channel.
 */
public interface SettingsProvider {
    Context getContext();

    SignalConfig getSignalConfig();

    Credentials getCredentials();

    Credentials getAccount();

    HostList getHostList();

    ObserverDispatcher getMediaSettings();

    int getProductType();

    String getPackageName();

    String getAppName();

    String getAppGuid();

    String getGuid();

    String getServerAddress();

    String getAccountId();

    String getUserName();

    int getOsType();

    String getOsVersion();

    String getSdkVersion();

    int getSdkVersionCode();

    int getFrameRate();

    /** Hands the access token to the listener, fetching it first when none is held. */
    void addStringListener(StringListener listener);

    /** Refreshes the server addresses and tells the listener whether that worked. */
    void addBooleanListener(BooleanListener listener);
}
