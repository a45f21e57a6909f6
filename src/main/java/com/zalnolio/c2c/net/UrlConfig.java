/*
 * Holds the server endpoint addresses for login, service sessions, comments, user info and friend
 * relations, each built by appending a path to one shared domain prefix.
 */
package com.zalnolio.c2c.net;

public final class UrlConfig {

	/**
	 * All endpoint constants below are concatenated from this prefix, so changing it moves every
	 * one of them.
	 */
	public static final String URL_DOMAIN = "http://203.0.113.10/c2c/";
	
	//客户登陆
	public static final String LOGIN_CUSTOMER = URL_DOMAIN + "user/user_login";
	
	//Token登陆
	public static final String TOKEN_LOGIN = URL_DOMAIN + "user/token_login";
	
	//第三方登陆
	public static final String LOGIN_THIRD = URL_DOMAIN + "user/user_third_party_login";
	
	//开始咨询
	public static final String SERVICE_START = URL_DOMAIN + "service/start";
	
	//结束咨询
	public static final String SERVICE_STOP = URL_DOMAIN + "service/stop";
	
	//提交评论
	public static final String SUBMIT_COMMENT = URL_DOMAIN + "service/comment";
	
	//设置好友的备注
	public static final String SUBMIT_FRIEND_REMARK = URL_DOMAIN + "relation/set_friend_remark";
	
	//设置用户的信息
	public static final String SUBMIT_USER_INFO = URL_DOMAIN + "user/set_user_info";
	
	//请求用户信息
	public static final String REQUEST_USER_INFO = URL_DOMAIN + "user/get_user_info";
	
	//请求好友列表
	public static final String REQUEST_FRIEND_LIST = URL_DOMAIN + "relation/get_friend_list";	
	
	//添加好友
	public static final String ADD_FRIEND = URL_DOMAIN + "relation/add_friend";
	
	//删除好友
	public static final String REMOVE_FRIEND = URL_DOMAIN + "relation/remove_friend";
	
	/**
	 * Not final: LoginInfo and TokenLoginInfo overwrite it whenever a login response carries
	 * upload_url.
	 */
	public static String upload_file = "https://files.example:8443/cchelper-dfs/uploadImage";

}
