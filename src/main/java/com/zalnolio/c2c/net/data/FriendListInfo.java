/*
 * Parses a friend-list response into a total count and a list of UserInfo, keeping the raw string,
 * and can rebuild JSON from the current count and list. Missing keys leave the count at 0 and the
 * list null. The setters let an instance made with the no-argument constructor be filled in before
 * createJson.
 */
package com.zalnolio.c2c.net.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListInfo {
	
	private String response;
	private static final String PRASE_TOTAL_COUNT= "total_count";
	private static final String PRASE_DATA = "data";
	
	private int totalCount;
	private List<UserInfo> userList;
	
	public FriendListInfo(String response){
		prase(response);
	}
	
	public FriendListInfo(){}
	
	/**
	 * A parse failure is only printed, so if element 2 of data is not an object, the list keeps
	 * elements 0 and 1.
	 */
	private void prase(String response){
		this.response = response;
		try {
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.has(PRASE_TOTAL_COUNT)){
				totalCount = jsonObject.getInt(PRASE_TOTAL_COUNT);
			}
			
			if(jsonObject.has(PRASE_DATA)){
				JSONArray jsondata = jsonObject.getJSONArray(PRASE_DATA);
				userList = new ArrayList<UserInfo>();
				for(int i = 0;i < jsondata.length();i++){
					JSONObject obj = jsondata.getJSONObject(i);
					// Each element is re-serialized so that UserInfo can parse it from a string.
					UserInfo info = new UserInfo(obj.toString());
					userList.add(info);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject createJson(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(PRASE_TOTAL_COUNT, totalCount);
			
			JSONArray jsondata = new JSONArray();
			// A null list is written as an empty data array.
			if(userList != null){
				for(UserInfo info:userList){
					JSONObject jsonInfo = info.createJson();
					jsondata.put(jsonInfo);
				}
			}
			jsonObject.put(PRASE_DATA, jsondata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<UserInfo> getUserList() {
		return userList;
	}
	
	public String getFirdensJson(){
		return response;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setUserList(List<UserInfo> userList) {
		this.userList = userList;
	}
}
