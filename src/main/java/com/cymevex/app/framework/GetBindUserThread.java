/*
 * Fetches the bind list from the server on this background thread and rebuilds the local T_BINDER
 * table from it. It runs one batch: a delete followed by one insert per entry. It then marks one
 * row as the default and stores that row's parent ID in preferences. The default is the entry
 * matching the stored parent ID with status "1"; failing that, the first entry with status "1";
 * failing that, the stored parent ID is cleared. After a successful write it broadcasts
 * "action.refresh.bindActivity", and every path resets the per-run fields through restdata.
 */
package com.cymevex.app.framework;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cymevex.app.db.Access;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBindUserThread extends Thread {
	private static final String TAG = GetBindUserThread.class.getSimpleName();
	private Context mContext;

	private String URL = "http://server.example:8074/yunTP/api/userbind/bind_list";
	private String id;
	/**
	 * Holds the statement that flips one row's DEFAULT_BIND to '1'. It is built inside the loop
	 * but runs only after the batch write succeeds.
	 */
	String updateDefaulteBindID = null;
	private String flagID;
	public GetBindUserThread(Context context) {
		this.mContext = context;
	}

	@Override
	public void run() {
		super.run();
		Map<String, String> map = new HashMap<>();
		HttpClientUtil.addCommValue(mContext, map);
		String result = HttpClientUtil.post(URL, map);
		if (result != null && !result.equalsIgnoreCase("")) {
			try {
				JSONObject obj = new JSONObject(result);
				String retCode = obj.getString("ret_code");
				if ("0".equalsIgnoreCase(retCode)) {
					Log.i(TAG, "获取绑定列表成功！");
					Log.i(TAG, "parentId----->"+PreferenceUtil.getParentID(mContext));
					JSONArray userInfos = obj.getJSONArray("bindlist");
					if (userInfos != null && userInfos.length() > 0) {
						// Slot 0 holds the delete, so the table is replaced rather than appended
						// to; three entries give four statements.
						String[] sqls = new String[userInfos.length() + 1];
						sqls[0] = "delete from T_BINDER";
						boolean includeDe = false;
						String  firstDefId = null;
						for (int i = 0; i < userInfos.length(); i++) {
							JSONObject bindObj = (JSONObject) userInfos.getJSONObject(i);
							// Each row gets a fresh local ID, which the default-marking update
							// then uses as its key.
							id = Access.getUUID();
							String bindPhone = "";
							if(bindObj.has("account")){
								bindPhone = bindObj.getString("account");
							}
							// A non-empty phone overrides account, so account is used only when
							// phone is missing or empty.
							if(bindObj.has("phone") && !TextUtils.isEmpty(bindObj.getString("phone"))){
								bindPhone = bindObj.getString("phone");
							}
							String remote_items2 = bindObj.getString("remote_items2");
							// Single quotes become double quotes, so the stored REMOTE_ITEMS text
							// has none left for escapeSql to double.
							String remoteitems = remote_items2.replaceAll("\'", "\"");
							// Every row is inserted with DEFAULT_BIND '0', and the single update
							// from updateDefaulteBindID later marks one of them '1'.
							sqls[i + 1] = "insert into T_BINDER(ID,BINDER_NAME,BINDER_PHONE,BINDER_ID,BIND_STATUS,HEAD_PHOTO,CREATE_TIME,DEFAULT_BIND,BIND_REQUEST_FLAG,APPLY_ID,REMOTE_ITEMS)" + " values('"
									+ id + "','"
									+ escapeSql(bindObj.getString("remark")) + "','"
									+ escapeSql(bindPhone) + "','"
									+ escapeSql(bindObj.getString("parent_id")) + "','"
									+ escapeSql(bindObj.getString("status")) + "','"
									+ escapeSql(bindObj.getString("head_photo")) + "','"
									+ System.currentTimeMillis() + "','"
									+ "0" + "','"
									+ "" + "','"
									+ escapeSql(bindObj.getString("apply_id")) + "','"
									+ escapeSql(remoteitems) + "')";
							// A later match overwrites the statement, so when several entries
							// match, the last one becomes the default.
							if(PreferenceUtil.getParentID(mContext) != "" && bindObj.getString("parent_id").equals(PreferenceUtil.getParentID(mContext)) && "1".equals(bindObj.getString("status"))){
								updateDefaulteBindID = "update T_BINDER set DEFAULT_BIND='1' where ID='"+id+"'";
								includeDe = true;
							}
							// Only the first entry with status "1" is remembered, as the fallback
							// default.
							if("1".equals(bindObj.getString("status")) && (firstDefId == null)){
								firstDefId = bindObj.getString("parent_id");
								flagID = id;
							}
						}
						// The fallback applies only when no entry matched the stored parent ID;
						// with no active entry at all, the stored parent ID is cleared.
						if(!includeDe){
							if(firstDefId != null){
								PreferenceUtil.setParentID(mContext, firstDefId);
								updateDefaulteBindID = "update T_BINDER set DEFAULT_BIND='1' where ID='"+flagID+"'";
							}else{
								PreferenceUtil.setParentID(mContext, "");
							}
						}

						if (Access.cudDB(sqls)) {
							if(updateDefaulteBindID != null){
								Access.cudDB(updateDefaulteBindID);
							}
							Log.i(TAG, "重置数据成功！");
							Intent intent = new Intent();
							intent.setAction("action.refresh.bindActivity");
							mContext.sendBroadcast(intent);
							// This path returns early, so the reset at the end of run is reached
							// only when nothing was written.
							restdata();
							return;
						}
					}else if (userInfos.length() == 0){
						//当被家长移出绑定时，删除本地数据
						String clearDataSQL = "delete from T_BINDER";
						// An empty list means every binding was removed, so the local rows and the
						// stored parent ID are both cleared before the refresh broadcast.
						if (Access.cudDB(clearDataSQL)) {
							PreferenceUtil.setParentID(mContext, "");
							Intent intent = new Intent();
							intent.setAction("action.refresh.bindActivity");
							mContext.sendBroadcast(intent);
							restdata();
							return;
						}
					}
				} else if ("1".equalsIgnoreCase(retCode)) {
					Log.i(TAG, "获取绑定列表失败！");
				} else {
					Log.i(TAG, "网络异常！");
				}
			} catch (JSONException e) {
				Log.i(TAG, "网络异常！");
			}
		} else {
			Log.i(TAG, "网络异常！");
		}
		restdata();
	}

	/**
	 * Clears the per-run state so that a reused instance cannot re-apply a stale default update.
	 */
	private void restdata() {
		updateDefaulteBindID = null;
		flagID = "";
	}

	/**
	 * Doubles each single quote so the value stays inside its '...' SQL literal, for example
	 * O'Neil becomes O''Neil; null passes through unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
