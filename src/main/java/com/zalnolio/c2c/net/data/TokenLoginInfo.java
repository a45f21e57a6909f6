/*
 * Reads the token and its expiry from a token-login response and, like LoginInfo, copies any
 * upload_url into the shared UrlConfig.upload_file. Missing keys leave null and 0.
 */
package com.zalnolio.c2c.net.data;

import com.zalnolio.c2c.net.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenLoginInfo {
	
	private static final String PRASE_TOKEN = "token";
	private static final String PRASE_TOKEN_EXPIRED_AT = "token_expired_at";
	private static final String PRASE_UPLOAD_URL = "upload_url";
	
	private String token;
	private long expiredTime;
	
	public TokenLoginInfo(String response){
		prase(response);
	}
	
	private void prase(String response){
		try {
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.has(PRASE_TOKEN)){
				token = jsonObject.getString(PRASE_TOKEN);
			}
			
			if(jsonObject.has(PRASE_TOKEN_EXPIRED_AT)){
				expiredTime = jsonObject.getLong(PRASE_TOKEN_EXPIRED_AT);
			}
			
			if(jsonObject.has(PRASE_UPLOAD_URL)){
				UrlConfig.upload_file = jsonObject.getString(PRASE_UPLOAD_URL);
			}


		} catch (JSONException e) {
			// Keys read before a failing one keep their values, so a bad token_expired_at still
			// leaves token set but skips the upload_url update.
			e.printStackTrace();
		}
	}

	public String getToken() {
		return token;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

}
