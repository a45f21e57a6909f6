/*
 * Builds an SSL transport layer from the connector configuration and reports the connection as
 * secure.
 */
package com.zalnolio.framework.connection;

import com.zalnolio.base.transport.InvalidAddressException;
import com.zalnolio.base.transport.InvalidPortException;
import com.zalnolio.base.transport.SslTransferLayer;
import com.zalnolio.base.transport.TransferLayer;
import com.google.protobuf.AbstractMessage;

class SslConnector<T extends AbstractMessage> extends BaseConnector<T> {

	@Override
	public TransferLayer<T> createClient(ConnectorConfig<T> config)
			throws InvalidAddressException, InvalidPortException {
		SslTransferLayer.Builder<T> builder = new SslTransferLayer.Builder<T>();
		builder.setAddress(config.host);
		builder.setPort(config.port);
		// The keystore path comes from config.username and its password from config.password;
		// config.sendTimeout is passed as the wrapper type and config.receiveTimeout as the
		// connect timeout.
		builder.setKeystorePath(config.username);
		builder.setKeystorePassword(config.password);
		builder.setMessageClass(config.messageClass);
		builder.setMessageType(config.type);
		builder.setWrapperType(config.sendTimeout);
		builder.setConnectTimeout(config.receiveTimeout);
		return builder.build();
	}

	@Override
	public boolean isSecure() {
		return true;
	}

}
