/*
 * Owns one signal channel at a time, built by the subclass's createChannel and connected on a
 * worker thread, after which a SignalSender and a SignalReceiver wrap it. Received data and
 * connect, disconnect and error events go to the Listener. close snapshots the receiver and
 * channel, tears them down on another thread, and clears the fields and listener only if no later
 * connect has replaced that channel. The connector's monitor guards the receiver, channel and
 * sender swaps, and a separate lock guards the listener.
 */
package com.zalnolio.framework.signal.connector;

import com.zalnolio.framework.signal.channel.RelayData;
import com.zalnolio.framework.signal.channel.SignalChannel;
import com.zalnolio.framework.signal.channel.SignalData;
import com.zalnolio.framework.utils.LogUtil;

import java.io.IOException;

public abstract class SignalConnector {

	/**
	 * Null until the worker thread's channel.connect() succeeds and again after connect or close
	 * starts, so sends return false in between.
	 */
	private SignalSender sender;
	private SignalReceiver receiver;
	protected SignalChannel channel;
	protected ConnectConfig config;
	protected Listener listener;
	/**
	 * Kept apart from the connector monitor so that delivering data to the listener never waits on
	 * a running connect.
	 */
	private Object lock = new Object();

	/**
	 * @param config connect config
	 */
	public SignalConnector(ConnectConfig config) {
		if (config == null) {
			throw new NullPointerException(
					"SignalConnector config is null pointer.");
		}
		this.config = config;
	}

	private void Logd(String msg) {
		LogUtil.D("[signal connector]" + msg);
	}

	private void Loge(String msg) {
		LogUtil.E("[signal connector]" + msg);
	}

	/**
	 * @param listener listener
	 */
	public void setListener(Listener listener) {
		synchronized (lock) {
			if (this.listener != listener) {
				this.listener = listener;
			}
		}
	}

	/**
	 * Creates the channel and connects it on a background thread.
	 */
	public synchronized void connect() {
		// This closes any earlier channel and then replaces it.
		if (channel != null) {
			// close snapshots the old receiver and channel before the new channel is assigned, so
			// its thread tears down only the old pair; it then sees a different channel and leaves
			// the new fields alone.
			close();
		}
		sender = null;
		channel = createChannel(config);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// If there is no channel or it was closed before this thread ran, it exits with no
				// listener callback at all.
				if (channel == null || channel.isClosed()) {
					return;
				}
				try {
					// Blocks on this thread; if it throws, the sender stays null and the listener
					// gets onError.
					channel.connect();
					sender = new SignalSender(channel);
					receiver = new SignalReceiver(channel);
					receiver.setCallback(new SignalReceiver.ReceiverCallback() {

						@Override
						public void onRelayData(SignalData data) {
							// Holding the lock keeps setListener(null) from landing between the
							// null check and the call.
							synchronized (lock) {
								if (listener != null) {
									listener.onRelayData(data);
								}
							}
						}

						@Override
						public void onDisconnected() {
							handleDisconnect();
						}
					});
					receiver.start();
					// The receiver is started first, so relay data can reach the listener before
					// onConnected does.
					if (listener != null) {
						listener.onConnected();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError();
					}
				}
			}
		}).start();
	}

	/**
	 * Runs on the receiver thread; the listener is told before close, while it has not been
	 * cleared yet.
	 */
	private void handleDisconnect() {
		if (listener != null) {
			listener.onDisconnected();
		}
		close();
	}

	/**
	 * Closes the receiver and the channel on a background thread.
	 */
	public void close() {
		Logd("close");
		final SignalReceiver closingReceiver;
		final SignalChannel closingChannel;
		// close holds the monitor only for this snapshot, and clearing sender here makes sends
		// fail at once while teardown runs.
		synchronized (this) {
			closingReceiver = receiver;
			closingChannel = channel;
			sender = null;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (closingReceiver != null) {
					closingReceiver.close();
				}
				if (closingChannel != null) {
					try {
						closingChannel.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				boolean current;
				synchronized (SignalConnector.this) {
					// Example: connect() closes channel A and installs B; the thread closing A
					// finds channel == B, so B, its receiver and the listener are kept.
					current = channel == closingChannel;
					if (current) {
						receiver = null;
						channel = null;
					}
				}
				if (current) {
					setListener(null);
				}
				Logd("signal connector close end");
			}
		}).start();
	}

	/**
	 * @param data data
	 * @return whether the data was sent
	 * @throws IOException if sending fails
	 */
	public boolean sendRelayData(SignalData data) throws IOException {
		// The sender is read without the monitor; false means not connected yet or already
		// closing.
		if (sender != null) {
			return sender.sendRelayData(data);
		} else {
			Loge("sender is null");
			return false;
		}
	}

	/**
	 * @param c relay data
	 * @return whether the data was sent
	 * @throws IOException if sending fails
	 */
	public boolean sendControl(RelayData c) throws IOException {
		if (sender != null) {
			return sender.sendControl(c);
		} else {
			Loge("sender is null");
			return false;
		}
	}

	/**
	 * @param config config
	 * @return the channel to connect
	 */
	protected abstract SignalChannel createChannel(ConnectConfig config);

	interface Listener {

		void onConnected();

		void onDisconnected();

		void onError();

		/**
		 * @param data data
		 */
		void onRelayData(SignalData data);
	}

	/**
	 * A timeout of zero or less leaves the channel builder's default; the tcp flag selects the
	 * channel type in ChannelSignalConnector.
	 */
	public static class ConnectConfig {
		public String host;
		public int port;
		public int timeout;
		public boolean tcp;
		public String localId;
		public String remoteId;
	}

}
