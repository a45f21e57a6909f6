/*
 * Friend remark request: it posts account id, token, friend id and the remark text as a JSON text
 * body to the URL given by SubmitFriendRemarkParams. From the reply it reads code and msg into a
 * SubmitFriendRemarkRequestResult. A success type yields success, any other type yields failure,
 * and either way a SubmitFriendRemarkInfo built from the full reply is attached.
 */
package com.zalnolio.c2c.net.request;

import android.util.Log;

import com.zalnolio.c2c.net.data.SubmitFriendRemarkInfo;
import com.zalnolio.c2c.net.params.SubmitFriendRemarkParams;
import com.zalnolio.c2c.net.result.SubmitFriendRemarkRequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitFriendRemarkRequest extends Request<SubmitFriendRemarkRequestResult,SubmitFriendRemarkInfo> {
	
	private SubmitFriendRemarkParams params;
	
	private final static String PARAMS_ACCOUNT_IC = "account_id";
	private final static String PARAMS_TOKEN = "token";
	private final static String PARAMS_FRIEND_ID = "friend_id";
	private final static String PARAMS_FRIEND_REMARK = "friend_remark";
	
	/**
	 * Private, so params is always set through the constructor below.
	 */
	private SubmitFriendRemarkRequest(){}
	
	public SubmitFriendRemarkRequest(SubmitFriendRemarkParams params){
		this.params = params;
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
			jsonObj.put(PARAMS_FRIEND_REMARK, params.getFriend_remark());
		} catch (Exception e) {
			// Keys already put before a failing put remain in the body that is sent.
			e.printStackTrace();
			Log.e(TAG, "create friend remark request params error");
		}
		return jsonObj.toString();
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_TEXT_PLAIN;
	}

	@Override
	public ResultInfo<SubmitFriendRemarkRequestResult, SubmitFriendRemarkInfo> handleMessage(
			ResultInfo<SubmitFriendRemarkRequestResult, SubmitFriendRemarkInfo> result, String response) {
		try {
			JSONObject jData = new JSONObject(response);
			int code = jData.getInt("code");
			// The value is thrown away; a missing or unreadable isError field throws here, so no
			// result gets set.
			jData.getBoolean("isError");
			String msg = jData.getString("msg");
			SubmitFriendRemarkRequestResult requestResult = new SubmitFriendRemarkRequestResult(code,msg);
			SubmitFriendRemarkInfo data = new SubmitFriendRemarkInfo(response);
			if(requestResult.getResultType() == SubmitFriendRemarkRequestResult.Result.success){
				result.setResultInfo(true, requestResult, data);
			}else{
				result.setResultInfo(false, requestResult, data);
			}
			
		}  catch (JSONException e) {
			// After a parse error the result still has isError true, and the base class then
			// retries or calls onError with the raw reply.
			e.printStackTrace();
		}
		
		return result;
	}

}
