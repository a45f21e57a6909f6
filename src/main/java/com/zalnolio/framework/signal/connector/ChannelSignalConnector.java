/*
 * Chooses the channel type for SignalConnector from ConnectConfig.tcp: a SecureSignalChannel when
 * true, a DefaultSignalChannel otherwise. Both get the host and port, and the timeout only when it
 * is positive.
 */
package com.zalnolio.framework.signal.connector;

import com.zalnolio.framework.signal.channel.SignalChannel;
import com.zalnolio.framework.signal.channel.DefaultSignalChannel;
import com.zalnolio.framework.signal.channel.SecureSignalChannel;
import com.zalnolio.framework.utils.LogUtil;

/**
 * Connector that picks the channel implementation from the connect config.
 */
public class ChannelSignalConnector extends SignalConnector {

	/**
	 * @param config config
	 */
	public ChannelSignalConnector(ConnectConfig config) {
		super(config);
	}

	/**
	 * Called by SignalConnector.connect under its monitor; the returned channel is not yet
	 * connected.
	 */
	@Override
	protected SignalChannel createChannel(ConnectConfig config) {
		LogUtil.D("createSignalChannel " + config.tcp);
		SignalChannel ch = null;
		if (config.tcp) {
			SecureSignalChannel.Builder builder = new SecureSignalChannel.Builder();
			builder.setHost(config.host).setPort(config.port)
					.setKeystorePath(config.localId)
					.setKeystorePassword(config.remoteId);
			// A zero or negative timeout is not passed on, so the builder keeps its own default.
			if (config.timeout > 0) {
				builder.setTimeout(config.timeout);
			}
			ch = builder.build();
		} else {
			DefaultSignalChannel.Builder builder = new DefaultSignalChannel.Builder();
			builder.setHost(config.host).setPort(config.port);
			if (config.timeout > 0) {
				builder.setTimeout(config.timeout);
			}
			ch = builder.build();
		}
		return ch;
	}

}
