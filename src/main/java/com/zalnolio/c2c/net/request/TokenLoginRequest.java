/*
 * Token login request: it posts account id and token as a JSON text body to the URL from
 * TokenLoginParams. The reply's code and msg become a TokenLoginRequestResult, whose success type
 * means success and any other type means failure. A TokenLoginInfo built from the full reply goes
 * with either outcome.
 */
package com.zalnolio.c2c.net.request;

import android.util.Log;

import com.zalnolio.c2c.net.data.TokenLoginInfo;
import com.zalnolio.c2c.net.params.TokenLoginParams;
import com.zalnolio.c2c.net.result.TokenLoginRequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenLoginRequest extends Request<TokenLoginRequestResult,TokenLoginInfo> {
	
	private TokenLoginParams params;
	
	private final static String PARAMS_ACCOUNT_IC = "account_id";
	private final static String PARAMS_TOKEN = "token";
	
	/**
	 * Private, so a login request always carries its params.
	 */
	private TokenLoginRequest(){}
	
	public TokenLoginRequest(TokenLoginParams params){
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
		} catch (Exception e) {
			// A failing put leaves only the keys added before it in the body sent.
			e.printStackTrace();
			Log.e(TAG, "create token login request params error");
		}
		return jsonObj.toString();
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_TEXT_PLAIN;
	}

	@Override
	public ResultInfo<TokenLoginRequestResult, TokenLoginInfo> handleMessage(
			ResultInfo<TokenLoginRequestResult, TokenLoginInfo> result, String response) {
		try {
			JSONObject jData = new JSONObject(response);
			int code = jData.getInt("code");
			// Only checks that the field can be read; a missing or unreadable isError throws and
			// leaves the result unset.
			jData.getBoolean("isError");
			String msg = jData.getString("msg");
			TokenLoginRequestResult requestResult = new TokenLoginRequestResult(code,msg);
			TokenLoginInfo data = new TokenLoginInfo(response);
			if(requestResult.getResultType() == TokenLoginRequestResult.Result.success){
				result.setResultInfo(true, requestResult, data);
			}else{
				result.setResultInfo(false, requestResult, data);
			}
			
		}  catch (JSONException e) {
			// Left with isError true, the result sends the base class into its error or retry
			// path.
			e.printStackTrace();
		}
		
		return result;
	}

}
