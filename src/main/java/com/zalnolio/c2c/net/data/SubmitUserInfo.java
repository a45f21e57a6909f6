/*
 * Takes a reply JSON string when built and keeps no fields.
 */
package com.zalnolio.c2c.net.data;

public class SubmitUserInfo {
	
	public SubmitUserInfo(String json){
	}
	
}
