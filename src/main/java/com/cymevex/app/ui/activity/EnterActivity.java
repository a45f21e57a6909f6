package com.cymevex.app.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.ui.home.UserAgreementActivity;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.StrUtils;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The log-in: the user agreement is accepted first; then the account (or phone number) and
 * password are sent to loginmember.do, and the member that it returns becomes the T_USER row and
 * the logged-in user.
 */
public class EnterActivity extends BaseActivity implements Response.Listener<String>, Response.ErrorListener {

	private static final int REQUEST_AGREEMENT = 1;
	private static final String LOGIN_URL = "http://server.example:8074/yunTP/api/user/loginmember.do";
	private EditText accountEt, passwordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter);
		setTitleText("登录");
		accountEt = (EditText) findViewById(R.id.enter_account_et);
		passwordEt = (EditText) findViewById(R.id.enter_password_et);
		findViewById(R.id.enter_login_btn).setOnClickListener(this);
		if (!PreferenceUtil.getBooleanValue(this, "agreement")) {
			startActivityForResult(new Intent(this, UserAgreementActivity.class), REQUEST_AGREEMENT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_AGREEMENT) {
			if (data != null && "agree".equals(data.getStringExtra("type"))) {
				PreferenceUtil.setBooleanValue(this, "agreement", true);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.enter_login_btn) {
			String account = accountEt.getText().toString().trim();
			String password = passwordEt.getText().toString();
			if (account.length() == 0 || password.length() == 0) {
				showMessage("请输入帐号和密码");
				return;
			}
			Map<String, String> map = new HashMap<>();
			map.put("phone_brand", Constant.phoneBrand[0]);
			String device_token = JPushInterface.getRegistrationID(this);
			map.put("device_token", device_token == null ? "" : device_token);
			boolean phone = StrUtils.isMobile(account);
			map.put("account_number", phone ? "" : account);
			map.put("phone_number", phone ? account : "");
			map.put("password", password);
			HttpClientUtil.addVolComm(this, map);
			showProgress("正在登录...");
			HttpClientUtil.httpPostForNormal(LOGIN_URL, map, this, this, "login");
		}
	}

	@Override
	public void onResponse(String response) {
		closeProgress();
		try {
			JSONObject json = new JSONObject(response);
			if (json.getInt("ret_code") != 0) {
				showMessage(json.optString("ret_msg", "登录失败"));
				return;
			}
			JSONObject member = json.getJSONObject("member");
			getContentResolver().delete(UserColumns.CONTENT_URI, null, null);
			ContentValues values = new ContentValues();
			values.put("USER_ID", member.getString("member_id"));
			values.put("USER_NUMBER", member.getString("member_num"));
			values.put("USER_NAME", member.getString("nickname"));
			values.put("USER_PWD", member.getString("password"));
			values.put("USER_PHONE", member.getString("phone"));
			values.put("HEAD_URL", member.getString("head_photo"));
			values.put("USER_SEX", member.getString("sex"));
			values.put("USER_SIGNATURE", member.getString("signature"));
			getContentResolver().insert(UserColumns.CONTENT_URI, values);
			PreferenceUtil.setId(this, member.getString("member_id"));
			PreferenceUtil.setMemberNum(this, member.getString("member_num"));
			PreferenceUtil.setPhone(this, member.getString("phone"));
			PreferenceUtil.setRemoteId(this, member.getString("member_num"));
			PreferenceUtil.setBooleanValue(this, "is_login", true);
			PreferenceUtil.saveBindActive(this, json.optString("token"), member.getString("member_id"), member.getString("phone"));
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} catch (JSONException e) {
			showMessage("登录失败");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		closeProgress();
		showMessage("登录失败");
	}
}
