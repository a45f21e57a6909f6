/*
 * Built from each remove-friend reply by RemoveFriendRequest; it keeps no fields.
 */
package com.zalnolio.c2c.net.data;

public class RemoveFriendInfo {
	
	public RemoveFriendInfo(String json){
	}
}
