/*
 * Event payload carrying a role number, which stays -1 unless given.
 */
package com.zalnolio.c2c.event;

public class FinishEvent {
	
	public int role = -1;
	
	public FinishEvent(){
		
	}
	
	public FinishEvent(int role) {
		this.role = role;
	}
}
