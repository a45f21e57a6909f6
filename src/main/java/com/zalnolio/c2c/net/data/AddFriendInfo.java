/*
 * Result holder for add-friend replies; its constructor takes the reply JSON but keeps nothing.
 */
package com.zalnolio.c2c.net.data;

public class AddFriendInfo {
	
	public AddFriendInfo(String json){
	}

}
