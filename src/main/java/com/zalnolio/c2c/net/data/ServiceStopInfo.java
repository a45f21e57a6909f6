/*
 * Takes a reply JSON string on construction and keeps no fields.
 */
package com.zalnolio.c2c.net.data;

public class ServiceStopInfo {
		
	public ServiceStopInfo(String json){
	}
}
