/*
 * Plain mutable holder for one user's name, operating system type and version, account ID and
 * request ID, with every field public and unchecked.
 */
package com.zalnolio.a2a.sdk.base;

/**
 * 用户编号
 */
public final class UserData {

    /**
     * 用户名
     */
    public String userName;

    /**
     * 用户的系统类型
     * {@link com.zalnolio.a2a.sdk.base.UserData.OsType}
     */
    public OsType osType;

    /**
     * 用户的系统版本
     */
    public String osVersion;

    /**
     * 用户的账号ID
     */
    public String accountId;

    /**
     * 用户的某次请求ID
     */
    public String requestId;

    /**
     * 用户的系统类型
     */
    public enum OsType {
        /** Android **/
        ANDROID(0),
        /** iOS **/
        IOS(1),
        /** Windows */
        WINDOWS(2),
        /** Web */
        WEB(3);
        private int type;

        /**
         * Each constant fixes its numeric code here: ANDROID 0, IOS 1, WINDOWS 2, WEB 3.
         */
        OsType(int type) {
            this.type = type;
        }
    }
}
