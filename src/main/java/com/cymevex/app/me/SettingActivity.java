/*
 * Settings screen: a per-member notification switch kept in preferences, a version check, an about
 * page, a call-service dialog and logout. The activity is its own click listener and its own
 * Volley response and error listener, so checkVersion's reply arrives in onResponse and
 * onErrorResponse. A successful check opens UpdateDailog, whose download action starts
 * UpdateService with the APK address. onResume rereads the login flag and member number, which
 * decide the exit button's visibility and the key used by the notification switch; logout wipes
 * the stored account and opens EnterActivity.
 */
package com.cymevex.app.me;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.landenia.side.jump.util.WhetherJumpUtil;
import com.cymevex.app.db.BindColumns;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.dialog.UpdateDailog;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.ui.activity.EnterActivity;
import com.cymevex.app.ui.view.NotifacationDialog;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.StrUtils;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;
import com.jimi.child.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhibao.zhibaocare.download.UpdateService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 **/

public class SettingActivity extends BaseActivity implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener {
	private static final String TAG = SettingActivity.class.getSimpleName();
	private RelativeLayout about_rl;
	private RelativeLayout phone_rl;
	private SHARE_MEDIA[] platforms = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
			SHARE_MEDIA.SMS };
	private boolean isLogin;
	private TextView exit_btn;
	private Context mContext;
	private View exit_ll;
	private RelativeLayout news_rl;
	private CheckBox remind_enable_cb;
	/**
	 * Prefix of the notification preference key; reread on each resume so the switch is stored per
	 * account.
	 */
	private String memberNum;
	private String serverCode;
	private String apkURL;
	private String updateContent;
	private String versionName;
	private String title;
	private NotifacationDialog instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		setTitleText(R.string.setting);
		mContext = this;
		memberNum = PreferenceUtil.getMemberNum(mContext);
		findView();
		setClick();
		// Applies the resume logic at once so the exit button and checkbox background match the
		// login state; the framework calls onResume again after onCreate.
		onResume();
	}

	private void findView() {
		news_rl = (RelativeLayout) findViewById(R.id.news_rl);
		about_rl = (RelativeLayout) findViewById(R.id.about_rl);
		phone_rl = (RelativeLayout) findViewById(R.id.phone_rl);
		exit_ll = findViewById(R.id.exit_ll);
		remind_enable_cb = (CheckBox) findViewById(R.id.remind_enable_cb);
		exit_btn = (TextView) findViewById(R.id.exit_btn);
		exit_btn = (TextView) findViewById(R.id.exit_btn);
	}

	private void setClick() {
		news_rl.setOnClickListener(this);
		about_rl.setOnClickListener(this);
		phone_rl.setOnClickListener(this);
		exit_ll.setOnClickListener(this);
		remind_enable_cb.setOnClickListener(this);
		// The initial state comes from preferences before any click can write them.
		remind_enable_cb.setChecked(getIsNotify());
	}

	/**
	 * The key is memberNum plus "notify_title", e.g. member "1001" reads "1001notify_title". A
	 * missing or empty value counts as on, as does "2"; "1" or any other value is off.
	 */
	private boolean getIsNotify() {
		String notify = PreferenceUtil.getStringValue(this, memberNum + "notify_title");
		if (StrUtils.isTextEmpty(notify) || notify.equals("2")) {
			return true;
		} else {
			return false;
		}
	}

	private void setNotify(int i) {
		// Stores 2 for on and 1 for off, the codes getIsNotify reads back.
		PreferenceUtil.setStringValue(this, memberNum + "notify_title", i + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.remind_enable_cb:
				// The checkbox state is written only when isCanJump returns false; otherwise the
				// click toggles the box but stores nothing.
				if (!WhetherJumpUtil.isCanJump(this)) {
					Log.d("ygl", "remind_enable_cb.isChecked()" + remind_enable_cb.isChecked());
					if (remind_enable_cb.isChecked()) {
						setNotify(2);
					} else {
						setNotify(1);
					}
				}
				break;
			case R.id.exit:
				finish();
				break;
			case R.id.news_rl:
				checkVersion();
				break;
			case R.id.about_rl:
				jumpToPage(AboutActivity.class, null, false, 0);
				break;
			case R.id.phone_rl:
				showCallDialog();
				break;
			case R.id.exit_ll:
				// The first listener backs the cancel button and does nothing; only the confirm
				// listener logs out.
				MyDialog mAlertDailog = new MyDialog(this,
						"确认要退出当前登录吗？", "取消", "确认",
						new MyDialog.OnUnbindDialogListener() {
							@Override
							public void execute() {
							}
						},
						new MyDialog.OnUnbindDialogListener() {
							@Override
							public void execute() {
								logout();
							}
						});
				mAlertDailog.show();
				break;
			default:
				break;
		}
	}

	public void callPhone(String phoneNum) {
		// ACTION_CALL places the call directly rather than opening the dialer, which needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:" + phoneNum);
		intent.setData(data);
		startActivity(intent);
	}

	private void logout() {
		try {
			showProgress("正在退出....");
			// A null selection deletes every row in the user and bind tables, not only the current
			// account's.
			SettingActivity.this.getContentResolver().delete(UserColumns.CONTENT_URI, null, null);
			SettingActivity.this.getContentResolver().delete(BindColumns.CONTENT_URI, null, null);
			// Clears the login flag and the stored ids, so onResume reads a signed-out state on
			// the next visit.
			PreferenceUtil.setBooleanValue(this, "is_login", false);
			PreferenceUtil.setRemoteId(this, "");
			SharedPreferencesUtils.setAccountId("");
			PreferenceUtil.setParentID(this, "");
			PreferenceUtil.saveBindActive(this, "", "", "");
			PreferenceUtil.setMemberNum(this, "");
			PreferenceUtil.setProperty(mContext, "");
			// Two broadcasts ask listening screens to refresh; they go out after the deletes, so
			// receivers read the cleared state.
			Intent it = new Intent();
			it.setAction("action.refresh.bindActivity");
			sendBroadcast(it);

			Intent intents = new Intent();
			intents.setAction("REFRESH_LOAD_RED");
			sendBroadcast(intents);
			closeProgress();
			Intent intent2 = new Intent(this, EnterActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent2);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 检查更新版本的接口
	 */
	private void checkVersion() {
		Map<String, String> map = new HashMap<String, String>();
		// The server is told this build's version code and package name; TAG is passed as the last
		// argument of the request call.
		map.put("phone_brand", "");
		map.put("version_code", MyApplication.getAppVersionCode(mContext) + "");
		map.put("package_name", MyApplication.getAppPackageName(mContext));
		HttpClientUtil.addVolComm(mContext,map);
		HttpClientUtil.httpPostForNormal("http://desktop.vendor.example:8074/yunTP/api/app/getAPKFileInfo.do", map,this,this,TAG);
	}

	@Override
	public void onResponse(String response) {
		closeProgress();
		if (response != null) {
			try {
				JSONObject info = new JSONObject(response);
				// ret_code 0 means a newer build exists; any other code shows the already-latest
				// dialog.
				int resultCode = info.getInt("ret_code");
				if (resultCode == 0) {
					serverCode = info.getString("server_ver_code");
					apkURL = info.getString("apk_url");
					updateContent = info.getString("update_content");
					title = mContext.getString(R.string.UMUpdateTitle);
					// Joins the package and the server code, e.g. "com.example.app" and "25" give
					// "com.example.app_V25".
					String apkName = MyApplication.getAppPackageName(mContext) + "_V" + serverCode;
					downloadApk(updateContent, title, apkURL, apkName);
				} else {
					MyDialog mAlertDailog3 = new MyDialog(this,
							"已经是最新版本！", "确认",
							new MyDialog.OnUnbindDialogListener() {
								@Override
								public void execute() {

								}
							}, 1);
					mAlertDailog3.show();
				}
			} catch (JSONException e) {
				// A missing field ends handling here with no dialog or message.
				e.printStackTrace();

			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		closeProgress();
		showMessage("更新失败,请稍候再试~");
	}


	/**
	 * Nothing downloads until the user picks the download action in UpdateDailog; the update text
	 * only fills the dialog, while the title, URL and name reach UpdateService as the extras
	 * "notificeTitle", "url" and "app_name".
	 */
	public void downloadApk(String updateContent,final String notificeTitle,final String downloadUrl,final String appName ){
		UpdateDailog.OnCustomDialogListener customListener= new UpdateDailog.OnCustomDialogListener() {
			@Override
			public void executeDownload() {
				Intent updateIntent = new Intent(mContext, UpdateService.class);
				updateIntent.putExtra("app_name", appName);
				updateIntent.putExtra("notificeTitle", notificeTitle);
				updateIntent.putExtra("url", downloadUrl);
				mContext.startService(updateIntent);
			}
		};
		UpdateDailog	mUpdateDialog = new UpdateDailog(mContext, updateContent, customListener);
		mUpdateDialog.show();
	}

	@Override
    protected void onResume() {
		super.onResume();
		isLogin = PreferenceUtil.getBooleanValue(this, "is_login");
		// Logged in shows the exit button and the normal checkbox selector; logged out hides the
		// exit button and uses the remind_open background.
		if (isLogin) {
			exit_btn.setVisibility(View.VISIBLE);
			remind_enable_cb.setBackgroundResource(R.drawable.checkbox_selector);
		} else {
			remind_enable_cb.setBackgroundResource(R.drawable.remind_open);
			exit_btn.setVisibility(View.GONE);
		}
		// Reread so later notification writes use the current account; the checkbox state itself
		// is set only in setClick and is not refreshed here.
		memberNum = PreferenceUtil.getMemberNum(mContext);
	}

	private void showCallDialog() {
		// Any fragment already tagged SERVICEPHONE is removed in this transaction before a new
		// dialog is shown under the same tag.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("SERVICEPHONE");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		instance = NotifacationDialog.getInstance();
		instance.setOnCallback(new NotifacationDialog.onCallback() {
			public TextView confirm_dialog;
			public TextView cancel_dialog;
			public TextView pop_tips_title;

			@Override
			public int getLayout(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
				return R.layout.activity_remote_dialog;
			}

			@Override
			public void onConfirmClick(NotifacationDialog notifacationDialog, View view) {
				// Confirm calls the service number and closes the dialog; cancel only closes it.
				switch (view.getId()) {
					case R.id.confirm_dialog:
						callPhone("4001234567");
						notifacationDialog.dismissDialog("SERVICEPHONE");
						break;
					case R.id.cancel_dialog:
						notifacationDialog.dismissDialog("SERVICEPHONE");
						break;
				}
			}

			@Override
			public void initLayoutView(View inflate, View.OnClickListener onClickListener) {
				confirm_dialog = (TextView) inflate.findViewById(R.id.confirm_dialog);
				cancel_dialog = (TextView) inflate.findViewById(R.id.cancel_dialog);
				pop_tips_title = (TextView) inflate.findViewById(R.id.pop_tips_title);
				pop_tips_title.setGravity(Gravity.CENTER);
				pop_tips_title.setText("  是否拨打电话  \n\n 400-123-4567 ");
				confirm_dialog.setOnClickListener(onClickListener);
				cancel_dialog.setOnClickListener(onClickListener);
			}
		});
		instance.show(getFragmentManager(), "SERVICEPHONE");
	}
}
