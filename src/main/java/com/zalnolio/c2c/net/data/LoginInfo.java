/*
 * Reads the token, its expiry, the account id and a has-info flag from a login response, and
 * copies any upload_url into UrlConfig.upload_file. Absent keys leave null, 0 or false. On a parse
 * error, keys read earlier stay set.
 */
package com.zalnolio.c2c.net.data;

import com.zalnolio.c2c.net.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {
	
	private static final String PRASE_TOKEN = "token";
	private static final String PRASE_TOKEN_EXPIRED_AT = "token_expired_at";
	private static final String PRASE_USER_ID = "account_id";
	private static final String PRASE_HAS_INFO = "has_info";
	private static final String PRASE_UPLOAD_URL = "upload_url";
	
	private String token;
	private long expiredTime;
	private String userId;
	private boolean hasInfo;
	
	public LoginInfo(String response){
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
			
			if(jsonObject.has(PRASE_USER_ID)){
				userId = jsonObject.getString(PRASE_USER_ID);
			}
			
			if(jsonObject.has(PRASE_HAS_INFO)){
				int has = jsonObject.getInt(PRASE_HAS_INFO);
				// Any nonzero value counts as true, so 1 and 2 both give hasInfo true.
				hasInfo = !(has == 0);
			}
			
			if(jsonObject.has(PRASE_UPLOAD_URL)){
				// This overwrites a shared static, so every LoginInfo built from a response
				// carrying this key changes the upload address.
				UrlConfig.upload_file = jsonObject.getString(PRASE_UPLOAD_URL);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getToken() {
		return token;
	}

	public long getExpiredTime() {
		return expiredTime;
	}
	
	public String getUserId(){
		return userId;
	}
	
	public boolean isHasInfo(){
		return hasInfo;
	}
	
}
