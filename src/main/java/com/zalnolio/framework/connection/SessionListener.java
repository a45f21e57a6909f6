/*
 * Receives the connection events that BaseConnector's callback thread relays, one method for each
 * event code.
 */
package com.zalnolio.framework.connection;

public interface SessionListener {
	void onConnected();

	void onTimeout();

	void onConnectError();

	void onWriteError();
}
