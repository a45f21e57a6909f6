/*
 * Returns a new SslConnector when isSecure is true, otherwise a new TcpConnector.
 */
package com.zalnolio.framework.connection;

import com.google.protobuf.AbstractMessage;

class ConnectorFactory {

	/**
	 * 创建连接器对象
	 * 
	 * @param isSecure
	 *            连接安全标志
	 * @return 连接器对象
	 */
	public static <T extends AbstractMessage> BaseConnector<T> create(
			boolean isSecure) {
		return isSecure ? new SslConnector<T>() : new TcpConnector<T>();
	}

}
