/*
 * Sends an add-friend call. The URL comes from AddFriendParams, and the body is a JSON object of
 * account_id, token and friend_id, sent as UTF-8 plain text. handleMessage reads code and msg from
 * the reply and builds an AddFriendRequestResult. It stores that result with an AddFriendInfo in
 * the given ResultInfo, flagged true only when the result type is success.
 */
package com.zalnolio.c2c.net.request;

import android.util.Log;

import com.zalnolio.c2c.net.data.AddFriendInfo;
import com.zalnolio.c2c.net.params.AddFriendParams;
import com.zalnolio.c2c.net.result.AddFriendRequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendRequest extends Request<AddFriendRequestResult,AddFriendInfo> {
	
	private static final String PARAMS_ACCOUNT_IC = "account_id";
	private static final String PARAMS_TOKEN = "token";
	private static final String PARAMS_FRIEND_ID = "friend_id";
	
	private AddFriendParams params;
	
	public AddFriendRequest(AddFriendParams params){
		this.params = params;
	}
	
	/**
	 * Private, so no instance exists without params, which every override dereferences.
	 */
	private AddFriendRequest(){
		
	}

	@Override
	public String getURL() {
		return params.getUrl();
	}

	@Override
	public String getParamsMessage() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAMS_ACCOUNT_IC, params.getAccount_id());
			jsonObj.put(PARAMS_TOKEN, params.getToken());
			jsonObj.put(PARAMS_FRIEND_ID, params.getFriend_id());
		} catch (Exception e) {
			// If a put fails, the returned body holds only the keys added before it.
			e.printStackTrace();
			Log.e("Request-","create friend remark request params error");
		}
		
		return jsonObj.toString();
	}

	@Override
	public String getContentType() {
		return "text/plain; charset=utf-8";
	}

	@Override
	public ResultInfo<AddFriendRequestResult, AddFriendInfo> handleMessage(
			ResultInfo<AddFriendRequestResult, AddFriendInfo> resultInfo,
			String response) {
		// A missing or wrongly typed code, isError or msg throws; the exception is printed and
		// resultInfo comes back unchanged.
		try {
			JSONObject jData = new JSONObject(response);
			int code = jData.getInt("code");
			jData.getBoolean("isError");
			String msg = jData.getString("msg");
			AddFriendRequestResult requestResult = new AddFriendRequestResult(code, msg);
			AddFriendInfo info = new AddFriendInfo(response);
			
			if (requestResult.getResultType() == AddFriendRequestResult.Result.success) {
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
