/*
 * Receives JPush broadcasts and turns each into local effects: it stores the registration ID, and
 * for notifications it parses the JSON extras to show toasts or dialogs, start remote-assistance
 * authorisation, post a notification, report the message as read to the server and rebroadcast an
 * app action keyed by the message type. onReceive dispatches on the intent action. Notification
 * handling runs two independent parse passes over the same extras, so a JSONException in the first
 * does not stop the second. mContext and the sender fields are set during onReceive and read later
 * by the Volley callbacks of handleRemoteOperation, so they must be assigned before the request is
 * posted.
 */
package com.landenia.side.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevex.app.db.Access;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.framework.ScreenMgr;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.ui.activity.JPushApplication;
import com.cymevex.app.ui.view.MyDialogActivity;
import com.cymevex.app.ui.view.RemoteDialogActivity;
import com.cymevex.app.utils.Logger;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.StrUtils;
import com.cymevex.app.utils.ToastUtils;
import com.zalnolio.c2c.PassivityActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
@SuppressLint("SimpleDateFormat")
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	/**
	 * Set by handleRemoteOperation and read by its response listener when the reply arrives, not
	 * when the request is made; onReceive's local other_id shadows this field.
	 */
	private String other_id;// 描述：发消息人的id
	private String other_account;// 描述：发消息人的姓名
	/**
	 * Written by notifyUnbindMessage and the msg_type 12 branch, each of which first resets it to
	 * empty and then reads the optional key.
	 */
	private String msg_content;

	/**
	 * Reassigned by every matching branch of processBindRequest; inside onReceive the parameter of
	 * the same name hides it.
	 */
	private Intent intent;

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored first so that handleRemoteOperation and its callbacks, which take no context
		// parameter, use this broadcast's context.
		mContext = context;
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		// 接收设备注册ID
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			// An empty registration ID is not stored, so any previously stored value stays.
			if (!regId.isEmpty() && !regId.equals("")) {
				PreferenceUtil.setStringValue(context,
						"REGISTRATION_ID", regId);
			}

		}

		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			// 接收消息的广播处理
			String extras = bundle
					.getString(JPushInterface.EXTRA_EXTRA);

			// The values read here are discarded; a missing ret_code or malformed extras is caught
			// and ignored.
			try {
				JSONObject extraJson = new JSONObject(extras);
				StrUtils.getString((String) extraJson
						.get("ret_code"));
				if (!extraJson.isNull("phone")) {
					StrUtils.getString((String) extraJson
							.get("phone"));
				}
			} catch (JSONException e) {
			}

		}

		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			// 接收到通知的广播处理
			String title = bundle
					.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Logger.e("MyReceiver", "onReceive:" + extras);
			// First pass: reacts to msg_type at once. get on a missing ret_code throws
			// JSONException, which skips all msg_type handling here but not the second pass below.
			try {
				JSONObject extraJson = new JSONObject(extras);
				StrUtils.getString((String) extraJson
						.get("ret_code"));
				if (!extraJson.isNull("phone")) {
					StrUtils.getString((String) extraJson
							.get("phone"));
				}
				// Defaults to empty, so a message without msg_type matches no branch.
				String msg_type = "";
				if (extraJson.has("msg_type")) {
					msg_type = extraJson.getString("msg_type");
				}
				// Each comparison trims first, so a value such as " 53 " still matches; the
				// remote, unbind and refusal branches act only while the stored is_login flag is
				// true.
				if (msg_type.trim().equals("53")) {
					// 远程协助
					if (PreferenceUtil.getBooleanValue(mContext,
							"is_login")) {
						handleRemoteOperation(extraJson);
					}

				} else if (msg_type.trim().equals("56")
						|| msg_type.trim().equals("1")) {
					if (PreferenceUtil.getBooleanValue(
							mContext, "is_login")) {
						// A msg_type of 1 also reaches processBindRequest in the second pass, so
						// both the toast here and the bind-refresh broadcast happen.
						notifyUnbindMessage(context, intent, extraJson);
					}
				} else if (msg_type.trim().equals("57")) {
					if (PreferenceUtil.getBooleanValue(
							mContext, "is_login")) {
						ToastUtils.showTipForLong(context, "对方拒绝远程协助");
						// Closes the top activity only when it is a PassivityActivity, leaving any
						// other screen in place.
						if (JPushApplication.getTopActivity() instanceof PassivityActivity) {
							JPushApplication.getTopActivity().finish();
						}
					}
				}else if(msg_type.trim().equals("12")){
					msg_content="";
					if (extraJson.has("msg_content")) {
						msg_content = extraJson.getString("msg_content");
					}
					Intent openIntent = new Intent();
					// NEW_TASK is needed because the activity is started from the application
					// context rather than from an activity.
					openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					openIntent.setClass(MyApplication.getAppContext(),
							MyDialogActivity.class);
					openIntent.putExtra("title", msg_content);
					MyApplication.getAppContext().startActivity(
							openIntent);

				}
			} catch (JSONException e) {
			}

			// Second pass, run for every notification whose extras parse: it builds the system
			// notification, reports the message as read and forwards msg_type as a local
			// broadcast. Absent or null keys stay empty strings.
			try {
				JSONObject extraJson = new JSONObject(extras);
				String msg_type = "";
				if (!extraJson.isNull("msg_type")) {
					msg_type = StrUtils.getString((String) extraJson
							.get("msg_type"));
				}
				String phone = "";
				String gps_msg = "";
				String other_id = "";
				String other_type = "";
				if (!extraJson.isNull("phone")) {
					phone = StrUtils.getString((String) extraJson
							.get("phone"));
				}
				if (!extraJson.isNull("gps_msg")) {
					gps_msg = StrUtils.getString((String) extraJson
							.get("gps_msg"));
				}
				if (!extraJson.isNull("other_id")) {
					other_id = StrUtils.getString((String) extraJson
							.get("other_id"));
				}

				// other_type repeats msg_type; it is the value massegeReturn sends to the server.
				if (!extraJson.isNull("msg_type")) {
					other_type = StrUtils.getString((String) extraJson
							.get("msg_type"));
				}
				// parent_id is read and discarded.
				if (!extraJson.isNull("parent_id")) {
					StrUtils.getString((String) extraJson
							.get("parent_id"));
				}

				PushUtils.getInstance(context).sendNotification(context,
						msg_type, phone, gps_msg, extraJson, title);
				// Posted even when other_id is empty.
				massegeReturn(other_id,other_type,context);
				processBindRequest(context, msg_type, phone);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// 推送消息被打开之后的广播处理
			String extras = bundle
					.getString(JPushInterface.EXTRA_EXTRA);
			// The returned registration ID is not used.
			bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			try {
				JSONObject extraJson = new JSONObject(extras);
				// This branch reads messageType, not msg_type; if that key is missing, get throws
				// and handleBindle is not called.
				String messageType = StrUtils.getString((String) extraJson
						.get("messageType"));
				String phone = "";
				if (!extraJson.isNull("phone")) {
					phone = StrUtils.getString((String) extraJson
							.get("phone"));
				}
				PushUtils.getInstance(context).handleBindle(context,
						messageType, phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			// rich push callback
		}

		else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// 接收网络发生变化的广播处理
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			// On reconnect the current registration ID is fetched from JPush and stored,
			// overwriting any earlier value.
			if (connected) {
				// 获取和设置registrationID
				String registrationID = JPushInterface
						.getRegistrationID(context);
				PreferenceUtil.setStringValue(context,
						"REGISTRATION_ID", registrationID);
			}

		}

		else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Shows msg_content as a long toast, then sends a REFRESH_LOAD broadcast with no package set,
	 * so any receiver registered for that action can refresh.
	 */
	private void notifyUnbindMessage(Context context, Intent intent,
			JSONObject extraJson) throws JSONException {
		msg_content = "";
		if (extraJson.has("msg_content")) {
			msg_content = extraJson.getString("msg_content");
		}
		// Content containing the substring null anywhere, e.g. a msg_content of "null", gets no
		// toast; the refresh broadcast below is still sent.
		if (!msg_content.contains("null"))
			ToastUtils.showTipForLong(context,
					msg_content);
		Intent sendIntent = new Intent();
		sendIntent.setAction("REFRESH_LOAD");
		context.sendBroadcast(sendIntent);
	}

	/**
	 * Wakes and unlocks the screen, then posts the remote-assistance authorisation with the stored
	 * user id, the push's token and the sender's id. On success it looks up the sender in T_BINDER
	 * and opens RemoteDialogActivity only if a binder name is found; on failure it closes a
	 * PassivityActivity on top.
	 */
	private void handleRemoteOperation(JSONObject extraJson) throws JSONException {
		ScreenMgr.wakeUpAndUnlock();
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", PreferenceUtil.getId(mContext));
		String token = "";
		if (extraJson.has("token")) {
			token = extraJson.getString("token");
		}
		params.put("remote_token", token);
		// These are fields rather than locals so the listener below can read them; resetting them
		// to empty means a missing key never leaves the sender of an earlier push in place.
		other_id = "";
		if (extraJson.has("other_id")) {
			other_id = extraJson.getString("other_id");
		}
		other_account = "";
		if (extraJson.has("other_account")) {
			other_account = extraJson.getString("other_account");
		}
		params.put("to_user_id",other_id);
		params.put("site_code","child");
		HttpClientUtil.addVolComm(mContext,params);
		HttpClientUtil.httpPostForNormal("http://desktop.example:8074/yunTP/api/remote/auth.do", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				// The response body is ignored; success only triggers this local lookup.
				Cursor mCursor = Access.query("T_BINDER", null,
						"BINDER_ID = ?", new String[]{other_id}, null, null, null);
				String BINDER_NAME = "";
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						BINDER_NAME = mCursor.getString(mCursor.getColumnIndex("BINDER_NAME"));
					}
					mCursor.close();
				}
				// A sender not in T_BINDER leaves BINDER_NAME empty, so no dialog opens.
				if (!BINDER_NAME.equals("")) {
					Intent openIntent = new Intent(mContext,
							RemoteDialogActivity.class);
					openIntent.putExtra("BINDER_NAME", BINDER_NAME);
					openIntent.putExtra("OTHER_ACCOUNT", other_account);
					openIntent.putExtra("OTHER_ID", other_id);
					// NEW_TASK is needed when starting an activity from a receiver's context.
					openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(openIntent);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (JPushApplication.getTopActivity() instanceof PassivityActivity) {
					JPushApplication.getTopActivity().finish();
				}
			}
		},"remote_auth");
	}

	// 将消息标记为已读
	private void massegeReturn(String other_id, String other_type, Context mContext) {
		Map<String, String> params = new HashMap<>();
		params.put("user_id", PreferenceUtil.getId(mContext));
		params.put("other_id", other_id);
		params.put("other_type", other_type);
		HttpClientUtil.addVolComm(mContext,params);
		// The reply is only logged and failures are dropped, so nothing retries the read report.
		HttpClientUtil.httpPostForNormal("http://desktop.example:8074/yunTP/api/common/messageReply/setRead", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Log.i("ryan", "massegeReturn ========\n" + arg0);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		},"1");
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// NOTIFICATION_ID is stored as an int and CONNECTION_CHANGE as a boolean, so each is
			// read with its own getter; every other key is read with getString.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Shows the message text and then the raw extras as two short toasts.
	 */
	private void processCustomMessage(Context context, Bundle bundle) {

		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		Toast.makeText(context, extras, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Maps the msg_type code to an app broadcast action; codes without a branch send nothing.
	 * Codes 1, 2, 3 and 12 carry the phone and are limited to this package, while the rest are
	 * sent with no package and no extras.
	 */
	private void processBindRequest(Context context, String requestType,
			String phone) {

		if (requestType.equals("1")) {
			intent = new Intent();
			intent.putExtra("phone", phone);
			intent.setAction("action.remove.bind");
			// This second setAction replaces the first, so the broadcast goes out as
			// action.refresh.bindActivity.
			intent.setAction("action.refresh.bindActivity");
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		} else if (requestType.equals("2")) {
			intent = new Intent();
			intent.putExtra("phone", phone);
			intent.setAction("brocast_action_request_bind");
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		} else if (requestType.equals("3")) {
			intent = new Intent();
			intent.putExtra("phone", phone);
			intent.setAction("action.bind.success");
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		} else if (requestType.equals("4")) {
			intent = new Intent();
			intent.setAction("action.heart.message");
			context.sendBroadcast(intent);
		} else if(requestType.equals("5")){
			intent = new Intent();
			intent.setAction("action.message.request");
			context.sendBroadcast(intent);
		}else if (requestType.equals("9")) {
			intent = new Intent();
			intent.setAction("action.sos.message");
			context.sendBroadcast(intent);
		} else if (requestType.equals("10")) {
			intent = new Intent();
			intent.setAction("action.pay.other.message");
			context.sendBroadcast(intent);
		} else if (requestType.equals("11")) {
			intent = new Intent();
			intent.setAction("action.shoping.message");
			context.sendBroadcast(intent);
		}else if (requestType.equals("12")) {
			// Code 12 asks for binding only when Access reports that the phone is not yet bound.
			if (!Access.isBindForPhone(phone)) {
				intent = new Intent();
				intent.putExtra("phone", phone);
				intent.setAction("brocast_action_request_bind");
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
		} else if(requestType.equals("14")){
			intent = new Intent();
			intent.setAction("action.fraud.remind");
			context.sendBroadcast(intent);
		} else if(requestType.equals("27")){
			intent = new Intent();
			intent.setAction("action.fraud.outdate");
			context.sendBroadcast(intent);
		} else if(requestType.equals("28")){
			intent = new Intent();
			intent.setAction("action.fraud.receive");
			context.sendBroadcast(intent);
		} else if (requestType.equals("100")) {
			intent = new Intent();
			intent.setAction("action.help.buy.message");
			context.sendBroadcast(intent);
		} else if (requestType.equals("101")) {
			intent = new Intent();
			intent.setAction("action.order.send.message");
			context.sendBroadcast(intent);
		} else if (requestType.equals("0")) {
			intent = new Intent();
			intent.setAction("action.system.message");
			context.sendBroadcast(intent);
		}
	}

}
