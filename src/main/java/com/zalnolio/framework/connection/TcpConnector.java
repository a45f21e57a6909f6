/*
 * Builds a protobuf transport layer with no keystore settings from the configuration and reports
 * the connection as not secure.
 */
package com.zalnolio.framework.connection;

import com.zalnolio.base.transport.InvalidAddressException;
import com.zalnolio.base.transport.InvalidPortException;
import com.zalnolio.base.transport.ProtoBufTransferLayer;
import com.zalnolio.base.transport.TransferLayer;
import com.google.protobuf.AbstractMessage;

class TcpConnector<T extends AbstractMessage> extends BaseConnector<T> {

	@Override
	public TransferLayer<T> createClient(ConnectorConfig<T> config)
			throws InvalidAddressException, InvalidPortException {
		ProtoBufTransferLayer.Builder<T> builder = new ProtoBufTransferLayer.Builder<T>();
		builder.setAddress(config.host);
		builder.setPort(config.port);
		builder.setMessageClass(config.messageClass);
		builder.setMessageType(config.type);
		// Same mapping as SslConnector: config.sendTimeout becomes the wrapper type and
		// config.receiveTimeout the connect timeout.
		builder.setWrapperType(config.sendTimeout);
		builder.setConnectTimeout(config.receiveTimeout);
		return builder.build();
	}

	@Override
	public boolean isSecure() {
		return false;
	}

}
