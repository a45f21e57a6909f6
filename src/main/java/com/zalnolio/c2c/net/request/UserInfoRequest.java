/*
 * User info fetch: it sends token and account id as a JSON text body to the URL from
 * UserInfoParams. The reply's code and msg form a UserInfoRequestResult, whose success type gives
 * success and any other type gives failure. Either outcome carries a UserInfo parsed from the full
 * reply.
 */
package com.zalnolio.c2c.net.request;

import android.util.Log;

import com.zalnolio.c2c.net.data.UserInfo;
import com.zalnolio.c2c.net.params.UserInfoParams;
import com.zalnolio.c2c.net.result.UserInfoRequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends Request<UserInfoRequestResult,UserInfo> {
	
	private UserInfoParams params;
	
	private final static String PARAMS_ACCOUNT_ID = "account_id";
	private final static String PARAMS_TOKEN = "token";
	
	/**
	 * Private, so params is always supplied.
	 */
	private UserInfoRequest(){
		
	}
	
	public UserInfoRequest(UserInfoParams params){
		this.params = params;
	}
	
	@Override
	public String getURL() {
		return this.params.getUrl();
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_TEXT_PLAIN;
	}

	@Override
	public String getParamsMessage() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAMS_TOKEN, params.getToken());
			jsonObj.put(PARAMS_ACCOUNT_ID, params.getAccoutId());
		} catch (Exception e) {
			// Keys put before the failing one are still sent in the body.
			e.printStackTrace();
			Log.e(TAG, "create  UserInfo request params error");
		}
		return jsonObj.toString();
	}

	@Override
	public ResultInfo<UserInfoRequestResult, UserInfo> handleMessage(
			ResultInfo<UserInfoRequestResult, UserInfo> result, String response) {
		try {
			JSONObject jData = new JSONObject(response);
			int code = jData.getInt("code");
			// The value is unused; a missing or unreadable isError field throws here, before
			// setResultInfo.
			jData.getBoolean("isError");
			String msg = jData.getString("msg");
			UserInfoRequestResult requestResult = new UserInfoRequestResult(code,msg);
			UserInfo data = new UserInfo(response);
			if(requestResult.getResultType() == UserInfoRequestResult.Result.success){
				result.setResultInfo(true, requestResult, data);
			}else{
				result.setResultInfo(false, requestResult, data);
			}
			
		} catch (JSONException e) {
			// The returned result still has isError true, so the base class handles it as an error
			// or a retry.
			e.printStackTrace();
		}
		
		return result;
	}

}
