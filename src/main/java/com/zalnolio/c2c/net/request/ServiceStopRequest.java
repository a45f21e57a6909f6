/*
 * Service-stop request: it sends account id, token and service log id as a JSON text body to the
 * URL from ServiceStopParams. The reply's code and msg become a ServiceStopRequestResult, whose
 * result type decides between success and failure. Both outcomes carry a ServiceStopInfo built
 * from the full reply.
 */
package com.zalnolio.c2c.net.request;

import android.util.Log;

import com.zalnolio.c2c.net.data.ServiceStopInfo;
import com.zalnolio.c2c.net.params.ServiceStopParams;
import com.zalnolio.c2c.net.result.ServiceStopRequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStopRequest extends Request<ServiceStopRequestResult,ServiceStopInfo> {
	
	private ServiceStopParams params;
	
	private final static String PARAMS_ACCOUNT_IC = "account_id";
	private final static String PARAMS_TOKEN = "token";
	private final static String PARAMS_SERVICE_LOG_ID = "service_log_id";
	
	/**
	 * Hidden so that params is always supplied through the public constructor.
	 */
	private ServiceStopRequest(){
		
	}
	
	public ServiceStopRequest(ServiceStopParams params){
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
			jsonObj.put(PARAMS_SERVICE_LOG_ID, params.getServiceLogId());
		} catch (Exception e) {
			// A put that throws leaves a body holding only the keys added before it.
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
	public ResultInfo<ServiceStopRequestResult, ServiceStopInfo> handleMessage(
			ResultInfo<ServiceStopRequestResult, ServiceStopInfo> result, String response) {
		try {
			JSONObject jData = new JSONObject(response);
			int code = jData.getInt("code");
			// The result is discarded; this read only makes a reply without a readable isError
			// field fall into the catch below.
			jData.getBoolean("isError");
			String msg = jData.getString("msg");
			ServiceStopRequestResult requestResult = new ServiceStopRequestResult(code,msg);
			ServiceStopInfo data = new ServiceStopInfo(response);
			if(requestResult.getResultType() == ServiceStopRequestResult.Result.success){
				result.setResultInfo(true, requestResult, data);
			}else{
				result.setResultInfo(false, requestResult, data);
			}
			
		}  catch (JSONException e) {
			// The ResultInfo keeps isError true here, so the base class reports the raw reply as
			// an error once no retries are left.
			e.printStackTrace();
		}
		return result;
	}

}
