/*
 * Pulls service_log_id from a response; the id stays null when the key is absent or when parsing
 * throws any exception.
 */
package com.zalnolio.c2c.net.data;

import org.json.JSONObject;

public class ServiceStartInfo {
	
	private static final String PRASE_SERVICE_LOG_ID = "service_log_id";
	private String serviceLogId;
	
	public ServiceStartInfo(String json){
		parse(json);
	}
	
	/**
	 * Private, so every instance comes from parsing a response.
	 */
	private ServiceStartInfo(){
	}
	
	private void parse(String response){
		try {
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.has(PRASE_SERVICE_LOG_ID)){
				serviceLogId = jsonObject.getString(PRASE_SERVICE_LOG_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public String getServiceLogId() {
		return serviceLogId;
	}
}
