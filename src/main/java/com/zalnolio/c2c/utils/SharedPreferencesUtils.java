/*
 * Holds the logged-in user's profile and session values in one private SharedPreferences file,
 * behind synchronized static getters and setters. The file handle is shared static state set by
 * init, so init must run with a Context before anything is stored. Until then getters return fixed
 * defaults and setters do nothing. logout removes the session and profile keys but keeps the phone
 * number, account id, login type, guide flag and load time.
 */
package com.zalnolio.c2c.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static final String SHARED_PRE_NAME = "c2c_zalnolio";

    /**
     * Null until init; each accessor checks it, so calls made too early never throw but also never
     * persist.
     */
    private static SharedPreferences sharedPreferences;

    private static final String IS_SHOW_GUIDE = "is_guide";
    private static final String PHONENUMBER = "phoneNumber";
    private static final String PASSWORD = "password";
    /**
     * The value is stored under "account_number"; changing any key string here makes earlier saved
     * values unreadable.
     */
    private static final String ACCOUNT_ID = "account_number";
    private static final String NICKNAME = "nickname";
    private static final String TOKEN = "token";
    /**
     * Key spelling is the stored name and must stay as is to keep reading existing tokens.
     */
    private static final String TOKEN_EXPRIED = "token_expried";
    private static final String IS_LOGOUT = "is_logout";
    private static final String IMAGE_URL = "image_url";
    private static final String BIRTHDAY = "birthday";
    private static final String SEX = "sex";
    private static final String LOGIN_TYPE = "login_type";
    private static final String LOAD_USERINFO_TIME = "load_userinfo_time";

    private static String TAG = SharedPreferencesUtils.class.getSimpleName();

    /**
     * A null context leaves any earlier instance in place rather than clearing it.
     */
    public static synchronized void init(final Context context) {
        if (context != null) {
            sharedPreferences = context.getSharedPreferences(SHARED_PRE_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * 是否显示引导页
     */
    public static synchronized boolean isShowGuide() {
        // A missing key means true, so a fresh install shows the guide, but an uninitialised store
        // returns false.
        return sharedPreferences != null ? sharedPreferences.getBoolean(IS_SHOW_GUIDE, true)
                : false;
    }

    /**
     * 设置是否显示引导页
     */
    public static synchronized void setIsShowGuide(final boolean isGuide) {
    	if(sharedPreferences != null){
    		// commit writes synchronously; its success result is ignored.
    		sharedPreferences.edit().putBoolean(IS_SHOW_GUIDE, isGuide).commit();
    	}
    }

    /**
     * 获取登录方式
     */
    public static synchronized int loginType() {
        return sharedPreferences != null ? sharedPreferences.getInt(LOGIN_TYPE, 0) : 0;
    }

    /**
     * 设置登录方式
     */
    public static synchronized void setLoginType(final int loginType) {
    	if(sharedPreferences != null){
    		sharedPreferences.edit().putInt(LOGIN_TYPE, loginType).commit();
    	}
    }

    /**
     * 获取手机号
     */
    public static synchronized String getPhoneNumber() {
        return sharedPreferences != null ? sharedPreferences.getString(PHONENUMBER, "") : "";
    }

    /**
     * 设置手机号
     */
    public static synchronized void setPhoneNumber(final String phoneNumber) {
    	if(sharedPreferences != null){
    		sharedPreferences.edit().putString(PHONENUMBER, phoneNumber).commit();
    	}
    }

    /**
     * 获取帐号ID
     */
    public static synchronized String getAccountId() {
        return sharedPreferences != null ? sharedPreferences.getString(ACCOUNT_ID, "") : "";
    }
    
    /**
     * 设置帐号ID
     */
    public static synchronized void setAccountId(final String accountId) {
    	if(sharedPreferences != null){
    		sharedPreferences.edit().putString(ACCOUNT_ID, accountId).commit();
    	}
    }

    /**
     * 获取密码
     */
    public static synchronized String getPassword() {
        return sharedPreferences != null ? sharedPreferences.getString(PASSWORD, "") : "";
    }

    /**
     * 设置密码
     */
    public static synchronized void setPassword(final String password) {
    	if(sharedPreferences != null){
    		sharedPreferences.edit().putString(PASSWORD, password).commit();
    	}
    }

    /**
     * 获取token
     */
    public static synchronized String getToken() {
        return sharedPreferences != null ? sharedPreferences.getString(TOKEN, "") : "";
    }

    /**
     * 设置token
     */
    public static synchronized void setToken(final String token) {
    	if(sharedPreferences != null){
    		sharedPreferences.edit().putString(TOKEN, token).commit();
    	}
    }

    /**
     * 获取tokenExpried
     */
    public static synchronized long getTokenExpried() {
        // Returns 0 both when no expiry was stored and before init.
        return sharedPreferences != null ? sharedPreferences.getLong(TOKEN_EXPRIED, 0) : 0;
    }

    /**
     * 设置tokenExpried
     */
    public static synchronized void setTokenExpried(final long tokenExpried) {
    	if(sharedPreferences != null){
    		sharedPreferences.edit().putLong(TOKEN_EXPRIED, tokenExpried).commit();
    	}
    }

    /**
     * 是否登出
     */
    public static synchronized boolean isLogout() {
        return sharedPreferences != null ? sharedPreferences.getBoolean(IS_LOGOUT, false) : false;
    }

    /**
     * 设置是否登出
     */
    public static synchronized void setLogout(final boolean isLogout) {
    	if(sharedPreferences != null){
    		sharedPreferences.edit().putBoolean(IS_LOGOUT, isLogout).commit();
    	}
    }

    /**
     * 获取昵称
     */
    public static synchronized String getNickname() {
        return sharedPreferences != null ? sharedPreferences.getString(NICKNAME, "") : "";
    }

    /**
     * 设置昵称
     */
    public static synchronized void setNickname(final String nickname) {
    	if(sharedPreferences != null){
    		sharedPreferences.edit().putString(NICKNAME, nickname).commit();
    	}
    }

    /**
     * 获取图片地址
     */
    public static synchronized String getImageUrl() {
        return sharedPreferences != null ? sharedPreferences.getString(IMAGE_URL, "") : "";
    }

    /**
     * 设置图片地址
     */
    public static synchronized void setImageUrl(final String url) {
    	if(sharedPreferences != null){
    		sharedPreferences.edit().putString(IMAGE_URL, url).commit();
    	}
    }

    /**
     * 获取生日
     */
    public static synchronized String getBirthday() {
        return sharedPreferences != null ? sharedPreferences.getString(BIRTHDAY, "") : "";
    }

    /**
     * 设置生日
     */
    public static synchronized void setBirthday(final String birthday) {
    	if(sharedPreferences != null){
    		sharedPreferences.edit().putString(BIRTHDAY, birthday).commit();
    	}
    }

    /**
     * 获取性别
     */
    public static synchronized int getSex() {
        return sharedPreferences != null ? sharedPreferences.getInt(SEX, 0) : 0;
    }

    /**
     * 设置性别
     */
    public static synchronized void setSex(final int sex) {
    	if(sharedPreferences != null){
    		sharedPreferences.edit().putInt(SEX, sex).commit();
    	}
    }
    
    /**
     * Timestamp of the last user-info load, set by setLoadTime; 0 means never recorded.
     */
    public static synchronized long getLoadTime() {
        return sharedPreferences != null ? sharedPreferences.getLong(LOAD_USERINFO_TIME, 0) : 0;
    }

    public static synchronized void setLoadTime(final long time) {
    	if(sharedPreferences != null){
    		sharedPreferences.edit().putLong(LOAD_USERINFO_TIME, time).commit();
    	}
    }

    /**
     * Removes the eight keys in a single commit. Because IS_LOGOUT is removed, isLogout reads its
     * default false afterwards.
     */
    public static void logout() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(SEX);
            editor.remove(PASSWORD);
            editor.remove(BIRTHDAY);
            editor.remove(IMAGE_URL);
            editor.remove(NICKNAME);
            editor.remove(TOKEN_EXPRIED);
            editor.remove(TOKEN);
            editor.remove(IS_LOGOUT);
            editor.commit();
        }
    }
}
