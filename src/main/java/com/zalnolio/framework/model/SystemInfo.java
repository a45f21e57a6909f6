/*
 * Holds an operating system type code and version string as public fields.
 */
package com.zalnolio.framework.model;

public class SystemInfo {
	
	// 操作系统类型
	public int osType;
	// 操作系统版本号
	public String osVersion;
	
}
