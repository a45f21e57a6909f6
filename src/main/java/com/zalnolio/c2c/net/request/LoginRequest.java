/*
 * Builds the login call; the URL comes from LoginParams, and the body's fields depend on
 * params.getType(). Every body carries the app id, key and version, company guid, package name,
 * system version, model, manufacturer and a fixed os_type. Types 1 and 2 add a code, and any other
 * type sends phone-number credentials instead. handleMessage turns the reply's code and msg into a
 * LoginRequestResult and stores it with a LoginInfo, flagged true only on a success result type.
 */
package com.zalnolio.c2c.net.request;

import android.util.Log;

import com.zalnolio.c2c.net.data.LoginInfo;
import com.zalnolio.c2c.net.params.LoginParams;
import com.zalnolio.c2c.net.result.LoginRequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends Request<LoginRequestResult,LoginInfo> {
	
	private static final String PARAMS_APP_ID = "app_id";	
	private static final String PARAMS_APP_KEY = "app_key";
	private static final String PARAMS_APP_VERSION = "app_version";
	private static final String PARAMS_COMPANY_GUID = "company_guid";
	private static final String PARAMS_CODE = "code";
	private static final String PARAMS_NICKNAME = "nickname";
	private static final String PARAMS_AVATAR = "avatar";
	private static final String PARAMS_SEX = "sex";
	private static final String PARAMS_BIRTHDAY = "birthday";
	private static final String PARAMS_OPEN_ID = "open_id";
	
	private static final String PARAMS_PACKAGE_NAME = "package_name";
	private static final String PARAMS_MODEL = "model";
	private static final String PARAMS_MANUFACTURER = "manufacturer";
	private static final String PARAMS_OS_TYPE = "os_type";
	private static final String PARAMS_SYS_VERSION = "sys_version";
	private static final String PARAMS_TYPE = "type";
	
	private static final String PARAMS_PHONE_NUMBER = "phone_number";
	private static final String PARAMS_SECURITY_CODE = "security_code";
	/**
	 * The token from params is sent under the login_token key, not token.
	 */
	private static final String PARAMS_TOKEN = "login_token";
	
	private static final String PARAMS_OTHER_NICKNAME = "other_nickname";
	private static final String PARAMS_OTHER_AVATAR = "other_avatar";
	private static final String PARAMS_OTHER_SEX = "other_sex";
	private static final String PARAMS_OTHER_BIRTHDAY = "other_birthday";
	
	private LoginParams params;
	
	public LoginRequest(LoginParams params){
		this.params = params;
	}
	
	/**
	 * Private, so every instance has params, which each override dereferences.
	 */
	private LoginRequest(){
		
	}

	@Override
	public String getURL() {
		return params.getUrl();
	}

	@Override
	public String getParamsMessage() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAMS_APP_ID, params.getAppId());
			jsonObj.put(PARAMS_APP_KEY, params.getAppKey());
			jsonObj.put(PARAMS_PACKAGE_NAME, params.getPackageName());
			jsonObj.put(PARAMS_SYS_VERSION, params.getSysVersion());
			jsonObj.put(PARAMS_APP_VERSION,params.getAppVersion());
			jsonObj.put(PARAMS_COMPANY_GUID, params.getCompanyGuid());
			jsonObj.put(PARAMS_MODEL, params.getModel());
			jsonObj.put(PARAMS_MANUFACTURER, params.getManufacturer());
			// Fixed at 0, whatever the params hold.
			jsonObj.put(PARAMS_OS_TYPE, 0);
			// Example: type 1 adds code and type. Type 2 adds those plus nickname, avatar,
			// birthday, sex and open_id. Type 0 or 3 adds phone_number, security_code and
			// login_token, and sends no type key.
			int type = params.getType();
			if (type == 1 || type == 2) {
				jsonObj.put(PARAMS_CODE, params.getCode());
				jsonObj.put(PARAMS_TYPE, params.getType());
				if (type == 2) {
					jsonObj.put(PARAMS_NICKNAME, params.getNickName());
					jsonObj.put(PARAMS_AVATAR, params.getAvatar());
					jsonObj.put(PARAMS_BIRTHDAY, params.getBirthday());
					jsonObj.put(PARAMS_SEX, params.getSex());
					jsonObj.put(PARAMS_OPEN_ID, params.getOpenId());
				}
			} else {
				// org.json drops a key when put is given a null value, so a null phone number,
				// security code or token is simply absent from the body.
				jsonObj.put(PARAMS_PHONE_NUMBER, params.getPhoneNumber());
				jsonObj.put(PARAMS_SECURITY_CODE,params.getSecurityCode());
				jsonObj.put(PARAMS_TOKEN,params.getToken());
			}

		} catch (Exception e) {
			// A failing put is printed and logged, and the body keeps only the keys added before
			// it.
			e.printStackTrace();
			Log.e("Request-","create customer login request params error");
		}
		
		return jsonObj.toString();
	}

	@Override
	public String getContentType() {
		return "text/plain; charset=utf-8";
	}

	@Override
	public ResultInfo<LoginRequestResult, LoginInfo> handleMessage(
			ResultInfo<LoginRequestResult, LoginInfo> resultInfo,
			String response) {
		// LoginInfo is built before the success check, so a reply's upload_url updates UrlConfig
		// even when the result is a failure. A missing code, isError or msg skips all of this and
		// returns resultInfo unchanged.
		try {
			JSONObject jData = new JSONObject(response);
			int code = jData.getInt("code");
			jData.getBoolean("isError");
			String msg = jData.getString("msg");
			LoginRequestResult requestResult = new LoginRequestResult(code, msg);
			LoginInfo info = new LoginInfo(response);
			
			if (requestResult.getResultType() == LoginRequestResult.Result.success) {
				resultInfo.setResultInfo(true, requestResult, info);
			}else {
				resultInfo.setResultInfo(false, requestResult, info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultInfo;
	}
}
