/*
 * Requests the friend list. The URL comes from FriendListParams, and the body is a JSON object
 * with account_id and token, sent as UTF-8 plain text. The reply's code and msg become a
 * FriendListRequestResult, and FriendListInfo parses the same reply for total_count and data. Both
 * go into ResultInfo, marked true only on a success result type.
 */
package com.zalnolio.c2c.net.request;

import android.util.Log;

import com.zalnolio.c2c.net.data.FriendListInfo;
import com.zalnolio.c2c.net.params.FriendListParams;
import com.zalnolio.c2c.net.result.FriendListRequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListRequest extends Request<FriendListRequestResult,FriendListInfo>{
	
	private static final String PARAMS_ACCOUNT_IC = "account_id";
	private static final String PARAMS_TOKEN = "token";
	
	private FriendListParams params;
	
	public FriendListRequest(FriendListParams params){
		this.params = params;
	}
	
	/**
	 * Private, so every instance carries params, which getURL and getParamsMessage dereference.
	 */
	private FriendListRequest(){
		
	}

	@Override
	public String getURL() {
		return params.getUrl();
	}

	@Override
	public String getParamsMessage() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAMS_ACCOUNT_IC, params.getAccoutId());
			jsonObj.put(PARAMS_TOKEN, params.getToken());
		
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Request-","create friend list request params error");
		}
		
		return jsonObj.toString();
	}

	@Override
	public String getContentType() {
		return "text/plain; charset=utf-8";
	}

	@Override
	public ResultInfo<FriendListRequestResult, FriendListInfo> handleMessage(
			ResultInfo<FriendListRequestResult, FriendListInfo> resultInfo,
			String response) {
		// The FriendListInfo is built and stored on failure too. If code, isError or msg is
		// missing or mistyped, the exception is printed and resultInfo returns unchanged.
		try {
			JSONObject jData = new JSONObject(response);
			int code = jData.getInt("code");
			jData.getBoolean("isError");
			String msg = jData.getString("msg");
			FriendListRequestResult requestResult = new FriendListRequestResult(code, msg);
			FriendListInfo info = new FriendListInfo(response);
			
			if (requestResult.getResultType() == FriendListRequestResult.Result.success) {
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
