package com.cymevex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: the logged-in member, the bound member being looked at (the "parent"),
 * nicknames of bound members, first-run flags and the values screens keep by name.
 */
public class PreferenceUtil {

	private static final String NAME = "child_settings";
	private static final String KEY_ID = "member_id";
	private static final String KEY_PHONE = "member_phone";
	private static final String KEY_MEMBER_NUM = "member_num";
	private static final String KEY_PARENT_ID = "parent_id";
	private static final String KEY_REMOTE_ID = "remote_id";
	private static final String KEY_POSITION = "property_position";
	private static final String KEY_PROPERTY = "property_name";
	private static final String KEY_BIND_ACTIVE = "bind_active";
	private static final String KEY_NICKNAME = "nickname_";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getStringValue(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void setStringValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBooleanValue(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void setBooleanValue(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/** True until the flag key is set false (as the guide does when it ends). */
	public static boolean getIsFirstStart(Context context, String key) {
		return prefs(context).getBoolean(key, true);
	}

	/** The logged-in member's id. */
	public static String getId(Context context) {
		return getStringValue(context, KEY_ID);
	}

	public static void setId(Context context, String id) {
		setStringValue(context, KEY_ID, id);
	}

	public static String getPhone(Context context) {
		return getStringValue(context, KEY_PHONE);
	}

	public static void setPhone(Context context, String phone) {
		setStringValue(context, KEY_PHONE, phone);
	}

	public static String getMemberNum(Context context) {
		return getStringValue(context, KEY_MEMBER_NUM);
	}

	public static void setMemberNum(Context context, String memberNum) {
		setStringValue(context, KEY_MEMBER_NUM, memberNum);
	}

	/** The bound member the screens show. */
	public static String getParentID(Context context) {
		return getStringValue(context, KEY_PARENT_ID);
	}

	public static void setParentID(Context context, String id) {
		setStringValue(context, KEY_PARENT_ID, id);
	}

	/** The id the member is known by on the remote-assistance server. */
	public static String getRemoteId(Context context) {
		return getStringValue(context, KEY_REMOTE_ID);
	}

	public static void setRemoteId(Context context, String id) {
		setStringValue(context, KEY_REMOTE_ID, id);
	}

	public static String getNickName(Context context, String id) {
		return getStringValue(context, KEY_NICKNAME + id);
	}

	public static void setNickName(Context context, String id, String nickName) {
		setStringValue(context, KEY_NICKNAME + id, nickName);
	}

	/** The position of the chosen property company in its list. */
	/** The chosen property company's place in the list, or null before one is chosen. */
	public static String getPosition(Context context) {
		return prefs(context).getString(KEY_POSITION, null);
	}

	public static void setPosition(Context context, String position) {
		setStringValue(context, KEY_POSITION, position);
	}

	public static String getProperty(Context context) {
		return getStringValue(context, KEY_PROPERTY);
	}

	public static void setProperty(Context context, String propertyName) {
		setStringValue(context, KEY_PROPERTY, propertyName);
	}

	/** The active log-in, as "token,member id,phone". */
	public static String getBindActive(Context context) {
		return getStringValue(context, KEY_BIND_ACTIVE);
	}

	public static void saveBindActive(Context context, String token, String id, String phone) {
		setStringValue(context, KEY_BIND_ACTIVE, token + "," + id + "," + phone);
	}
}
