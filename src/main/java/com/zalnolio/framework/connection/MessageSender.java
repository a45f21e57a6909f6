/*
 * Sends outgoing messages in turn on a dedicated HandlerThread. queueMessage posts with code 0 and
 * queueUrgentMessage with code 1. The handler then calls connector.sendCommand for 0 and
 * connector.send for 1, one message at a time in posting order. Before start creates the thread
 * and after stop removes it, enqueue finds no handler and drops the message.
 */
package com.zalnolio.framework.connection;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zalnolio.framework.utils.LogUtil;
import com.google.protobuf.AbstractMessage;

final class MessageSender<T extends AbstractMessage> {

	protected SenderHandler handler;

	protected HandlerThread thread;

	private BaseConnector<T> connector;

	public MessageSender(BaseConnector<T> connector) {
		this.connector = connector;
	}

	public void start() {
		startSendThread();
	}

	public void stop() {
		stopSendThread();
	}

	public void release() {
		stop();
		if (connector != null) {
			connector = null;
		}
	}

	public void queueMessage(T obj) {
		enqueue(0, obj);
	}

	public void queueUrgentMessage(T obj) {
		enqueue(1, obj);
	}

	/**
	 * 开启发送线程
	 */
	private void startSendThread() {
		LogUtil.D("startSenderThread");

		// Repeated start calls reuse the existing thread instead of creating another.
		if (thread == null) {
			thread = new HandlerThread("send_thread");
			thread.start();
			handler = new SenderHandler(thread.getLooper());
		}
	}

	/**
	 * 停止发送线程
	 */
	private void stopSendThread() {
		LogUtil.D("destorySenderThread");

		if (handler != null) {
			synchronized (handler) {
				// Messages that are queued but not yet sent are discarded, not flushed.
				handler.removeCallbacksAndMessages(null);
			}
		}

		if (thread != null) {
			thread.quit();

			thread = null;
		}

		handler = null;
	}

	private void enqueue(int type, T obj) {
		// Both codes go to the back of the same queue, so a code 1 message is sent after any code
		// 0 messages posted before it.
		if (handler != null) {
			synchronized (handler) {
				Message msg = handler.obtainMessage();
				msg.what = type;
				msg.obj = obj;

				msg.sendToTarget();
			}
		}
	}

	protected class SenderHandler extends Handler {
		public SenderHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			T message = (T) msg.obj;

			switch (msg.what) {
			case 0:
				if (connector != null && message != null) {
					connector.sendCommand(message);
				}
				break;
			case 1:
				if (connector != null && message != null) {
					connector.send(message);
				}
				break;
			default:
				break;
			}
		}
	}

}
