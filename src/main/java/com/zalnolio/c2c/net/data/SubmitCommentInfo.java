/*
 * Accepts a reply JSON string in its constructor and stores no state.
 */
package com.zalnolio.c2c.net.data;

public class SubmitCommentInfo {
	
	public SubmitCommentInfo(String json){
	}
}
