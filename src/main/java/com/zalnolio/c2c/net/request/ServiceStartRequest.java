/*
 * Service-start request: it posts account id, token and controlled id as a JSON text body to the
 * URL held in ServiceStartParams. The code and msg from the reply go into a
 * ServiceStartRequestResult. A success result type gives success with a ServiceStartInfo built
 * from the whole reply; any other type gives failure.
 */
package com.zalnolio.c2c.net.request;

import android.util.Log;

import com.zalnolio.c2c.net.data.ServiceStartInfo;
import com.zalnolio.c2c.net.params.ServiceStartParams;
import com.zalnolio.c2c.net.result.ServiceStartRequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStartRequest extends Request<ServiceStartRequestResult,ServiceStartInfo> {
	
	private ServiceStartParams params;
	
	private final static String PARAMS_ACCOUNT_IC = "account_id";
	private final static String PARAMS_TOKEN = "token";
	private final static String PARAMS_CONTROLLED_ID = "controlled_id";
	
	/**
	 * Not callable from outside, so every instance is built with params.
	 */
	private ServiceStartRequest(){
		
	}
	
	public ServiceStartRequest(ServiceStartParams params){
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
			jsonObj.put(PARAMS_CONTROLLED_ID, params.getControlled_id());
		} catch (Exception e) {
			// If a put throws, the keys already added are still sent.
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
	public ResultInfo<ServiceStartRequestResult, ServiceStartInfo> handleMessage(
			ResultInfo<ServiceStartRequestResult, ServiceStartInfo> result, String response) {
		try {
			JSONObject jData = new JSONObject(response);
			int code = jData.getInt("code");
			// The value is not used, but a missing or unreadable isError field throws and skips
			// setResultInfo.
			jData.getBoolean("isError");
			String msg = jData.getString("msg");
			ServiceStartRequestResult requestResult = new ServiceStartRequestResult(code,msg);
			ServiceStartInfo data = new ServiceStartInfo(response);
			if(requestResult.getResultType() == ServiceStartRequestResult.Result.success){
				result.setResultInfo(true, requestResult, data);
			}else{
				result.setResultInfo(false, requestResult, data);
			}
			
		}  catch (JSONException e) {
			// On a parse error, result is returned untouched with isError still true, and the base
			// class treats that as an error or a retry.
			e.printStackTrace();
		}
		return result;
	}

}
