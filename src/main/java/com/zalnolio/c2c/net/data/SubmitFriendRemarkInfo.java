/*
 * Constructed from a reply JSON string; holds no fields.
 */
package com.zalnolio.c2c.net.data;

public class SubmitFriendRemarkInfo {
	
	public SubmitFriendRemarkInfo(String json){
	}
}
