/*
 * Runs a background thread that keeps asking the connector for the next message and passes each
 * non-null one to the listener. start replaces any existing thread with a new one. stop only sets
 * the old thread's flag, so a thread blocked in receive exits after that call returns. release
 * also clears the listener and the connector, and receiveOne checks both on every pass.
 */
package com.zalnolio.framework.connection;

import com.zalnolio.framework.utils.LogUtil;
import com.google.protobuf.AbstractMessage;

import java.io.IOException;

final class MessageReceiver<T extends AbstractMessage> implements Receiver<T> {

	private Receiver.Listener<T> listener;

	private MessageReceiver<T>.ReceiveThread receiveThread;

	BaseConnector<T> connector;

	public MessageReceiver(BaseConnector<T> connector) {
		this.connector = connector;
	}

	public void Logd(String message) {
		LogUtil.D("" + message);
	}

	public void setListener(Listener<T> listener) {
		this.listener = listener;
	}

	public void start() {
		startReceiving();
	}

	public void stop() {
		stopReceiving();
	}

	public void release() {
		stop();
		listener = null;
		if (connector != null) {
			connector = null;
		}
	}

	/**
	 * 开始接收数据
	 */
	private void startReceiving() {
		// Stopping first means only the newest thread keeps looping; the previous thread ends
		// after its current receive.
		stopReceiving();
		Logd("Receiver start");
		receiveThread = new ReceiveThread();
		receiveThread.start();
	}

	/**
	 * 停止接收数据
	 */
	private void stopReceiving() {
		Logd("Receiver stop");

		if (receiveThread != null && receiveThread.isAlive()
				&& !receiveThread.isStopped()) {
			receiveThread.requestStop();
		}

		receiveThread = null;
	}

	public class ReceiveThread extends Thread {

		protected volatile boolean stopped = false;

		public void requestStop() {
			stopped = true;
		}

		public boolean isStopped() {
			return stopped;
		}

		/**
		 * 接收一次数据
		 */
		public void receiveOne() throws IOException {

			if (connector != null && listener != null) {
				T message = connector.receive();
				// A null result, which connector.receive returns on a read failure, is skipped and
				// the loop tries again; a message that arrives after stop was requested is
				// discarded.
				if (message != null && !isStopped()) {
					listener.onMessage(message);
				}
			}
		}

		@Override
		public void run() {
			while (!stopped) {
				try {
					receiveOne();
				} catch (IOException e) {
					e.printStackTrace();
					requestStop();
				}
			}
		}
	}

}
