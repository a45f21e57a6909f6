/*
 * Connects a transport layer on a new thread and reports the outcome through a private
 * HandlerThread. connect starts the callback thread and then runs doConnect, which builds the
 * client through the subclass's createClient, connects it and posts an event code. The callback
 * handler turns each code into a SessionListener call. send, sendCommand and receive use the
 * connection that doConnect stored, and turn an IOException into event code 3. disconnect stops
 * the callback thread and then closes the connection on another thread.
 */
package com.zalnolio.framework.connection;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zalnolio.base.transport.InvalidAddressException;
import com.zalnolio.base.transport.InvalidPortException;
import com.zalnolio.base.transport.TransferLayer;
import com.zalnolio.framework.utils.LogUtil;
import com.google.protobuf.AbstractMessage;

import java.io.IOException;
import java.net.SocketTimeoutException;

abstract class BaseConnector<T extends AbstractMessage> {

	/**
	 * Created together by startCallbackThread and cleared together by stopCallbackThread, so both
	 * are non-null only between connect and disconnect.
	 */
	protected HandlerThread callbackThread;
	protected CallbackHandler callbackHandler;

	public BaseConnector() {
	}

	/**
	 * 创建回调线程并开启
	 */
	private void startCallbackThread() {
		LogUtil.D("createCallbackThread");

		// A second connect reuses the running callback thread instead of starting another one.
		if (callbackThread == null) {
			callbackThread = new HandlerThread("callback_thread");
			callbackThread.start();
			callbackHandler = new CallbackHandler(callbackThread.getLooper());
		}
	}

	/**
	 * 结束回调线程
	 */
	private void stopCallbackThread() {
		LogUtil.D("destoryCallbackThread");

		// Pending events are removed before the thread quits, so the listener gets no outcome that
		// was queued before the disconnect.
		if (callbackHandler != null) {
			synchronized (callbackHandler) {
				callbackHandler.removeCallbacksAndMessages(null);
			}
		}

		if (callbackThread != null) {
			callbackThread.quit();

			callbackThread = null;
		}

		// With the handler null, later sendCallbackMessage calls do nothing and their events are
		// dropped.
		callbackHandler = null;
	}

	private void sendCallbackMessage(int msgType) {
		// The field is read once into a local, so a concurrent stopCallbackThread that nulls it
		// between the check and the send cannot cause a NullPointerException.
		CallbackHandler handler = callbackHandler;
		if (handler != null) {
			synchronized (handler) {
				handler.sendEmptyMessage(msgType);
			}
		}
	}

	/**
	 * 
	 * 此类描述的是：连接回调事件处理器
	 *
	 */
	private class CallbackHandler extends Handler {
		public CallbackHandler(Looper looper) {
			super(looper);
		}

		/**
		 * 类型定义 0 连接成功; 1 连接超时; 2 连接失败; 3 读写数据失败
		 */
		@Override
		public void handleMessage(Message msg) {
			// The cases are the codes that doConnect, send, sendCommand and receive post: 0 goes
			// to onConnected, 1 to onTimeout, 2 to onConnectError and 3 to onWriteError; any other
			// code is ignored.
			switch (msg.what) {
			case 0:
				if (listener != null) {
					listener.onConnected();
				}
				break;
			case 1:
				if (listener != null) {
					listener.onTimeout();
				}
				break;
			case 2:
				if (listener != null) {
					listener.onConnectError();
				}
				break;
			case 3:
				if (listener != null) {
					listener.onWriteError();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Assigned only in doConnect, so send, sendCommand and receive need the background connect
	 * step to have created it first.
	 */
	private SessionListener listener;
	private TransferLayer<T> connection;

	/**
	 * 连接事件监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setConnectionListener(SessionListener listener) {
		this.listener = listener;
	}

	/**
	 * 创建传输层
	 * 
	 * @param config
	 *            传输层配置
	 * @return 传输层对象
	 * @throws InvalidAddressException
	 *             地址不合法
	 * @throws InvalidPortException
	 *             端口不合法
	 */
	public abstract TransferLayer<T> createClient(ConnectorConfig<T> config)
			throws InvalidAddressException, InvalidPortException;

	/**
	 * 是否安全
	 * 
	 * @return 安全标志
	 */
	public abstract boolean isSecure();

	/**
	 * 连接服务器
	 * 
	 * @param config
	 *            传输层配置
	 */
	public void connect(final ConnectorConfig<T> config) {
		if (config == null) {
			throw new NullPointerException("ConnectorConfig is null");
		}
		// The callback thread must exist before doConnect posts its result; otherwise the result
		// would be dropped.
		startCallbackThread();// 创建回调线程并开启
		// connect returns at once, and the caller learns the result only through the listener.
		new Thread(new Runnable() {

			@Override
			public void run() {
				doConnect(config);
			}
		}).start();
	}

	/**
	 * 实际连接服务器
	 * 
	 * @param config
	 *            传输层配置
	 */
	private synchronized void doConnect(ConnectorConfig<T> config) {
		// Holds the instance lock, and disconnect's closing thread takes the same lock, so close
		// waits until a connect in progress finishes. SocketTimeoutException is caught before
		// IOException because it is a subclass; in the other order a timeout would be reported as
		// code 2.
		try {
			connection = createClient(config);
			connection.connect();
			sendCallbackMessage(0);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			sendCallbackMessage(1);
		} catch (InvalidAddressException e) {
			e.printStackTrace();
			sendCallbackMessage(2);
		} catch (InvalidPortException e) {
			e.printStackTrace();
			sendCallbackMessage(2);
		} catch (IOException e) {
			e.printStackTrace();
			// Any other IOException from createClient or connect becomes code 2, the same code as
			// an invalid address or port.
			sendCallbackMessage(2);
		}
	}

	/**
	 * 发送协议到服务器
	 * 
	 * @param command
	 *            待发送协议对象
	 */
	public void send(T command) {
		try {
			// The failure does not reach the caller; it becomes code 3 on the callback thread.
			connection.send(command);
		} catch (IOException e) {
			e.printStackTrace();
			sendCallbackMessage(3);
		}
	}

	/**
	 * 发送协议到服务器
	 * 
	 * @param command
	 *            待发送协议对象
	 */
	public void sendCommand(T command) {
		try {
			// Uses sendWrapped, while send uses plain send; MessageSender sends its code 0
			// messages through this method.
			connection.sendWrapped(command);
		} catch (IOException e) {
			e.printStackTrace();
			sendCallbackMessage(3);
		}
	}

	/**
	 * 从服务器接收协议
	 * 
	 * @return 接收到的协议对象
	 */
	public T receive() {
		T protocol = null;
		try {
			// On failure the method returns null; MessageReceiver skips null results.
			protocol = connection.receive();
		} catch (IOException e) {
			e.printStackTrace();
			sendCallbackMessage(3);
		}

		return protocol;
	}

	/**
	 * 断开连接
	 */
	public void disconnect() {
		// The callback thread is stopped first, so no event caused by the close reaches the
		// listener; the close runs on its own thread, so disconnect does not block.
		stopCallbackThread();
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (BaseConnector.this) {
					if (connection != null) {
						try {
							connection.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 释放相关资源
	 */
	public void release() {
		disconnect();
		// Runs after disconnect has already removed any queued events, so no later callback can
		// use the old listener.
		listener = null;
	}
}
