package com.zalnolio.framework.connection;

import com.google.protobuf.AbstractMessage;

/**
 * username and password are used only by SslConnector, as keystore path and keystore password.
 */
public class ConnectorConfig<T extends AbstractMessage> {
	// 连接服务器地址
	public String host;
	// 连接服务器端口
	public int port;
	// 证书路径
	public String username;
	// 证书密码
	public String password;
	// 协议类
	public Class<T> messageClass;
	// 协议类型
	public short type;
	// 包装协议类型
	public short sendTimeout;
	// 连接超时值
	public int receiveTimeout;
}
