/*
 * User info submission: the JSON text body has token and account_id at the top level and an info
 * object holding the profile fields from SubmitUserInfoParams. It is posted to the params URL. The
 * reply's code and msg form a SubmitUserInfoRequestResult, whose success type makes the call
 * succeed and any other type makes it fail. Both outcomes carry a SubmitUserInfo parsed from the
 * whole reply.
 */
package com.zalnolio.c2c.net.request;

import android.util.Log;

import com.zalnolio.c2c.net.data.SubmitUserInfo;
import com.zalnolio.c2c.net.params.SubmitUserInfoParams;
import com.zalnolio.c2c.net.result.SubmitUserInfoRequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitUserInfoRequest extends Request<SubmitUserInfoRequestResult,SubmitUserInfo> {
	
	private SubmitUserInfoParams params;
	
	private static final String PARAMS_TOKEN = "token";
	private static final String PARAMS_INFO = "info";
	private static final String PARAMS_ACCOUNT_ID = "account_id";
	
	private static final String PARAMS_OTHER_BIRTHDAY  = "other_birthday";
	private static final String PARAMS_NICKNAME = "nickname";
	private static final String PARAMS_PHONE_NUMBER = "phone_number";
	private static final String PARAMS_TYPE = "type";
	private static final String PARAMS_AVATAR = "avatar";
	private static final String PARAMS_OTHER_AVATAR = "other_avatar";
	private static final String PARAMS_OTHER_NICKNAME = "other_nickname";
	private static final String PARAMS_SEX = "sex";
	private static final String PARAMS_OTHER_SEX = "other_sex";
	private static final String PARAMS_BIRTHDAY = "birthday";
	
	
	/**
	 * Private, so every instance holds params.
	 */
	private SubmitUserInfoRequest(){}
	
	public SubmitUserInfoRequest(SubmitUserInfoParams params){
		this.params = params;
	}
	
	@Override
	public String getURL() {
		return this.params.getUrl();
	}

	@Override
	public String getParamsMessage() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAMS_TOKEN, this.params.getToken());
			jsonObj.put(PARAMS_ACCOUNT_ID, this.params.getAccoutId());
			// The info object is filled first and attached last. So if any profile put throws, for
			// example at phone_number, the body sent holds only token and account_id. With
			// org.json, a null getter value leaves that key out.
			JSONObject infoObj = new JSONObject();
			// Birthday, nickname, avatar and sex go under the other_ keys; phone_number and type
			// are sent under their own keys.
			infoObj.put(PARAMS_OTHER_BIRTHDAY, this.params.getBirthday());
			infoObj.put(PARAMS_OTHER_NICKNAME, this.params.getNickName());
			infoObj.put(PARAMS_PHONE_NUMBER, this.params.getPhoneNumber());
			infoObj.put(PARAMS_TYPE, this.params.getType());
			infoObj.put(PARAMS_OTHER_AVATAR, this.params.getAvatar());
			infoObj.put(PARAMS_OTHER_SEX, this.params.getSex());
			jsonObj.put(PARAMS_INFO, infoObj);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "create SubmitUserInfoParams  error");
		}
		return jsonObj.toString();
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_TEXT_PLAIN;
	}

	@Override
	public ResultInfo<SubmitUserInfoRequestResult, SubmitUserInfo> handleMessage(
			ResultInfo<SubmitUserInfoRequestResult, SubmitUserInfo> submitUserInfoResult, String response) {
		try {
			JSONObject jData = new JSONObject(response);
			int code = jData.getInt("code");
			// Its value is unused; reading it makes a reply without a readable isError field throw
			// before the result is set.
			jData.getBoolean("isError");
			String msg = jData.getString("msg");
			SubmitUserInfoRequestResult requestResult = new SubmitUserInfoRequestResult(code,msg);
			SubmitUserInfo data = new SubmitUserInfo(response);
			if(requestResult.getResultType() == SubmitUserInfoRequestResult.Result.success){
				submitUserInfoResult.setResultInfo(true, requestResult, data);
			}else{
				submitUserInfoResult.setResultInfo(false, requestResult, data);
			}
			
		} catch (JSONException e) {
			// The result comes back unset with isError true, so the base class treats the reply as
			// an error.
			e.printStackTrace();
		}
		return submitUserInfoResult;
	}

}
