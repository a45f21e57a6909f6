package com.zalnolio.c2c.ui.login;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseActivity;
import com.zalnolio.c2c.net.UrlConfig;
import com.zalnolio.c2c.net.data.LoginInfo;
import com.zalnolio.c2c.net.data.TokenLoginInfo;
import com.zalnolio.c2c.net.params.LoginParams;
import com.zalnolio.c2c.net.params.TokenLoginParams;
import com.zalnolio.c2c.net.request.LoginRequest;
import com.zalnolio.c2c.net.request.Request;
import com.zalnolio.c2c.net.request.TokenLoginRequest;
import com.zalnolio.c2c.net.result.LoginRequestResult;
import com.zalnolio.c2c.net.result.TokenLoginRequestResult;
import com.zalnolio.c2c.ui.main.C2CMainActivity;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;
import com.zalnolio.c2c.utils.app.AppInfoUtils;

/**
 * Logs in with a phone number and security code, or at once with the token of an earlier log-in.
 * The account id and token are kept; then the friend list, or first the profile when the server
 * has none (PerfectInfoActivity).
 */
public class LoginActivity extends BaseActivity {

	private EditText etPhone;
	private EditText etCode;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_login;
	}

	@Override
	public void init(Intent intent) {
		etPhone = (EditText) find(R.id.et_phone);
		etCode = (EditText) find(R.id.et_code);
		etPhone.setText(SharedPreferencesUtils.getPhoneNumber());
		find(R.id.btn_login, true);
		if (!SharedPreferencesUtils.isLogout() && !TextUtils.isEmpty(SharedPreferencesUtils.getToken())) {
			tokenLogin();
		}
	}

	@Override
	public void onClick(int id) {
		if (id == R.id.btn_login) {
			String phone = etPhone.getText().toString().trim();
			String code = etCode.getText().toString().trim();
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
				showToast(R.string.input_not_empty);
				return;
			}
			login(phone, code);
		}
	}

	private void login(final String phone, String code) {
		LoginParams params = new LoginParams();
		params.setUrl(UrlConfig.LOGIN_CUSTOMER);
		params.setAppId(AppInfoUtils.getAppKey(this, "A2A_APP_ID"));
		params.setAppKey(AppInfoUtils.getAppKey(this, "A2A_APP_KEY"));
		params.setPackageName(getPackageName());
		params.setAppVersion(AppInfoUtils.getAppVersion(this));
		params.setModel(android.os.Build.MODEL);
		params.setManufacturer(android.os.Build.MANUFACTURER);
		params.setSysVersion(android.os.Build.VERSION.RELEASE);
		params.setPhoneNumber(phone);
		params.setSecurityCode(code);
		showProgressDialog(getString(R.string.login_loading));
		new LoginRequest(params).setRequestListener(new Request.RequestListener<LoginRequestResult, LoginInfo>() {
			@Override
			public void onSuccess(LoginInfo data) {
				cancelProgressDialog();
				SharedPreferencesUtils.setPhoneNumber(phone);
				loggedIn(data.getUserId(), data.getToken(), data.getExpiredTime(), data.isHasInfo());
			}

			@Override
			public void onFailed(LoginRequestResult result) {
				cancelProgressDialog();
				showToast(result.getResultMsg());
			}

			@Override
			public void onError(String error) {
				cancelProgressDialog();
				showToast(R.string.login_failed);
			}
		}).request();
	}

	private void tokenLogin() {
		TokenLoginParams params = new TokenLoginParams();
		params.setUrl(UrlConfig.TOKEN_LOGIN);
		params.setAccount_id(SharedPreferencesUtils.getAccountId());
		params.setToken(SharedPreferencesUtils.getToken());
		new TokenLoginRequest(params).setRequestListener(
				new Request.RequestListener<TokenLoginRequestResult, TokenLoginInfo>() {
					@Override
					public void onSuccess(TokenLoginInfo data) {
						loggedIn(SharedPreferencesUtils.getAccountId(), data.getToken(), data.getExpiredTime(), true);
					}

					@Override
					public void onFailed(TokenLoginRequestResult result) {
						SharedPreferencesUtils.setToken("");
					}

					@Override
					public void onError(String error) {
					}
				}).request();
	}

	private void loggedIn(String accountId, String token, long expiredTime, boolean hasInfo) {
		SharedPreferencesUtils.setAccountId(accountId);
		SharedPreferencesUtils.setToken(token);
		SharedPreferencesUtils.setTokenExpried(expiredTime);
		SharedPreferencesUtils.setLogout(false);
		startActivity(new Intent(this, hasInfo ? C2CMainActivity.class : PerfectInfoActivity.class));
		finish();
	}
}
