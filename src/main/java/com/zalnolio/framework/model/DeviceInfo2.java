/*
 * Holds a device's id, name and integer type as public fields.
 */
package com.zalnolio.framework.model;

public class DeviceInfo2 {
	
	// 设备ID
	public String deviceId;
	// 设备名称
	public String deviceName;
	// 设备类型
	public int deviceType;
	
}
