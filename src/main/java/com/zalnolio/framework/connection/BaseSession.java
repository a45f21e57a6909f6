/*
 * Ties one connector, one sender and one receiver into a session. connect2 checks its arguments
 * and records the session id. It then has ConnectorFactory build an SSL or TCP connector, wraps
 * that connector in a MessageSender and a MessageReceiver, and registers this object as the
 * listener for connection events and incoming messages before the asynchronous connect begins. The
 * sending and receiving threads start only in onConnected. disconnect shuts down the sender, the
 * receiver and the connector in that order.
 */
package com.zalnolio.framework.connection;

import android.text.TextUtils;

import com.zalnolio.framework.utils.LogUtil;
import com.google.protobuf.AbstractMessage;

/**
 * 此类描述的是：连接服务器会话
 * 
 * T - 协议类的基类
 */
public abstract class BaseSession<T extends AbstractMessage> implements
		SessionListener, Receiver.Listener<T> {

	private MessageReceiver<T> receiver;

	private MessageSender<T> sender;

	private BaseConnector<T> connector;

	private String sessionId;

	private void Logd(String message) {
		LogUtil.D("[BaseSession]" + message);
	}

	/**
	 * 初始化
	 * 
	 * @param isSecure
	 *            是否安全连接
	 */
	private void create(boolean isSecure) {
		Logd("create " + isSecure);
		// Each call replaces the connector, sender and receiver fields with new objects that share
		// one connector.
		connector = ConnectorFactory.create(isSecure);
		connector.setConnectionListener(this);

		sender = new MessageSender<T>(connector);
		Logd("create,mSender ==" + sender);
		receiver = new MessageReceiver<T>(connector);
		receiver.setListener(this);

	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * 连接服务器
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param isSecure
	 *            是否安全连接
	 * @param config
	 *            传输层配置
	 */
	public synchronized void connect2(String sessionId, boolean isSecure,
			ConnectorConfig<T> config) {
		Logd("connect " + sessionId + "/" + isSecure);
		// TextUtils.isEmpty rejects both null and the empty string, and both are reported as a
		// NullPointerException.
		if (TextUtils.isEmpty(sessionId)) {
			throw new NullPointerException("BaseSession sessionId is null");
		}

		if (config == null) {
			throw new NullPointerException("BaseSession config is null");
		}
		this.sessionId = sessionId;
		create(isSecure);
		startConnect(config);
	}

	/**
	 * 断开连接
	 */
	public synchronized void disconnect() {
		Logd("stop");
		// Sender and receiver are stopped and released first, which clears their references to the
		// connector, before the connector itself is disconnected and released.
		if (sender != null) {
			sender.stop();
			sender.release();
			sender = null;
		}

		if (receiver != null) {
			receiver.stop();
			receiver.release();
			receiver = null;
		}

		if (connector != null) {
			connector.disconnect();
			connector.release();
			connector = null;
		}
	}

	/**
	 * 开启异步连接服务器
	 * 
	 * @param config
	 *            传输层配置
	 */
	private void startConnect(ConnectorConfig<T> config) {

		Logd("startConnect,mSender ==" + sender);

		connector.connect(config);
	}

	/**
	 * 发送队列
	 * 
	 * @param message
	 *            待发送协议对象
	 */
	public void queueMessage(T message) {
		// The sender is read once, so a concurrent disconnect cannot null it between the check and
		// the call. Before onConnected the sender has no handler yet, so a message queued then is
		// dropped.
		MessageSender<T> current = sender;
		if (current != null) {
			current.queueMessage(message);
		}
	}

	/**
	 * 发送队列
	 * 
	 * @param message
	 *            待发送协议对象
	 */
	public void queueUrgentMessage(T message) {
		if (sender != null) {
			sender.queueUrgentMessage(message);
		}
	}

	/**
	 * 当前连接是否安全
	 * 
	 * @return 安全标志
	 */
	public boolean isSecure() {
		// Returns false when there is no connector, such as before connect2 or after disconnect.
		return (connector != null) ? connector.isSecure() : false;
	}

	@Override
	public void onConnected() {
		Logd("onConnected");
		// Runs on the connector's callback thread after a successful connect, so sending and
		// receiving begin only once the transport is connected.
		if (sender != null) {
			sender.start();
		}

		if (receiver != null) {
			receiver.start();
		}
	}

}
