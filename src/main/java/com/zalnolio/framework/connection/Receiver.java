/*
 * Declares the listener through which received messages reach their consumer, such as BaseSession.
 */
package com.zalnolio.framework.connection;

public interface Receiver<T> {

	interface Listener<T> {
		void onMessage(T message);
	}

}
