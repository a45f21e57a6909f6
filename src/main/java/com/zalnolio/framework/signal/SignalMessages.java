/*
 * Builds the protobuf ExchangeProtocol envelopes sent over a signal channel. Each builder sets a
 * numeric message type, protocol version 1 and the current wall-clock time in milliseconds, then
 * attaches the payload for that type where there is one. Login and heartbeat draw a fresh packet
 * id from RelayUtils, find-user takes the caller's id, and ping sets none.
 */
package com.zalnolio.framework.signal;

import com.zalnolio.framework.utils.RelayUtils;
import com.zalnolio.signal.protobuf.ZalnolioSignalProtos.ExchangeProtocol;
import com.zalnolio.signal.protobuf.ZalnolioSignalProtos.FindUser;
import com.zalnolio.signal.protobuf.ZalnolioSignalProtos.LoginInfo;

/**
 * 信令消息生成类
 */
public final class SignalMessages {

    /**
     * Type 3 with a FindUser payload carrying accountId. Generated protobuf setters reject null
     * strings with a NullPointerException, so neither argument may be null.
     */
    public static ExchangeProtocol buildFindUser(String packetId, String accountId) {
        ExchangeProtocol.Builder exchangeBuilder = ExchangeProtocol.newBuilder();
        exchangeBuilder.setType(3)
                .setId(packetId)
                .setVersion(1)
                .setTimeStamp(System.currentTimeMillis());
        FindUser.Builder findUserBuilder = FindUser.newBuilder();
        findUserBuilder.setAccountId(accountId);
        exchangeBuilder.setFindUser(findUserBuilder);

        return exchangeBuilder.build();

    }

    /**
     * Type 0 with a LoginInfo payload. Every string argument passes through a generated setter, so
     * a null one throws NullPointerException instead of being left unset.
     */
    public static ExchangeProtocol buildLogin(int productId, String appId, String appKey,
            String sdkToken, String appPackageName, int osType,
            String accessToken, int sdkVersionCode, String sdkVersion, String osVersion,
            String appName, String accountId, String appUserName, String guid) {

        ExchangeProtocol.Builder exchangeBuilder = ExchangeProtocol.newBuilder();

        exchangeBuilder.setType(0);
        exchangeBuilder.setId(RelayUtils.newPacketId());
        exchangeBuilder.setVersion(1);
        exchangeBuilder.setTimeStamp(System.currentTimeMillis());

        LoginInfo.Builder loginInfoBuilder = LoginInfo.newBuilder();
        loginInfoBuilder.setProductType(productId);
        loginInfoBuilder.setAppId(appId);
        loginInfoBuilder.setAppKey(appKey);
        // sdkToken is sent in the accountKey field, not in a token field.
        loginInfoBuilder.setAccountKey(sdkToken);
        loginInfoBuilder.setPackageName(appPackageName);
        loginInfoBuilder.setOsType(osType);
        loginInfoBuilder.setAccessToken(accessToken);
        loginInfoBuilder.setSdkVersionCode(sdkVersionCode);
        loginInfoBuilder.setSdkVersion(sdkVersion);
        loginInfoBuilder.setOsVersion(osVersion);
        loginInfoBuilder.setAppName(appName);
        loginInfoBuilder.setAccountId(accountId);
        loginInfoBuilder.setUserName(appUserName);
        loginInfoBuilder.setAppGuid(guid);

        exchangeBuilder.setLoginInfo(loginInfoBuilder);

        return exchangeBuilder.build();
    }

    public static ExchangeProtocol buildHeartbeat() {
        ExchangeProtocol.Builder exchangeBuilder = ExchangeProtocol.newBuilder();
        // Type 2 carries no payload; only the envelope fields are set.
        exchangeBuilder.setType(2);
        exchangeBuilder.setId(RelayUtils.newPacketId());
        exchangeBuilder.setVersion(1);
        exchangeBuilder.setTimeStamp(System.currentTimeMillis());
        return exchangeBuilder.build();
    }

    /**
     * Type 176 with no payload and, unlike the other builders, no packet id, so the id field keeps
     * its protobuf default.
     */
    public static ExchangeProtocol buildPing() {
        ExchangeProtocol.Builder exchangeBuilder = ExchangeProtocol.newBuilder();
        exchangeBuilder.setType(176);
        exchangeBuilder.setVersion(1);
        exchangeBuilder.setTimeStamp(System.currentTimeMillis());
        return exchangeBuilder.build();
    }
}
