/*
 * Holds a user's account id and user name as public fields.
 */
package com.zalnolio.framework.model;

public class AccountInfo {
	// 用户帐号
	public String accountId;
	// 用户名
	public String userName;
	
}
