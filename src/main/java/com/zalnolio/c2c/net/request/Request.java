/*
 * Base class for POST requests: subclasses supply the URL, body, content type and response
 * parsing, and this class sends the body through HttpConnection and turns the parsed outcome into
 * a listener call. request() builds and sends a connection. Its callback runs the subclass
 * handleMessage, then either re-posts request() as a retry or posts a success, failure or error
 * message. Every listener call and every retry passes through a Handler on the main looper.
 * cancel() drops the listener, the pending messages and the live connection, and resets both retry
 * counters.
 */
package com.zalnolio.c2c.net.request;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalnolio.framework.utils.http.HttpConnection;

/**
 * this is base request，all request should extends this class for deal request
 * and response
 */
public abstract class Request<T, V> {

	public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain; charset=utf-8";
	public static final String CONTENT_TYPE_TYPE_FORM = "application/x-www-form-urlencoded; charset=utf-8";

	/**
	 * Message codes for mHandler; each one chooses which listener method runs, or whether
	 * request() is sent again.
	 */
	private static final int MSG_REQUEST_SUCCESS = 0;
	private static final int MSG_REQUEST_FAILED = 1;
	private static final int MSG_REQUEST_ERROR = 2;
	private static final int MSG_REPEATREQUEST = 3;

	public final String TAG = "Request-";
	/**
	 * Extra attempts allowed after the first one; zero means no retry. Both cancel() and any
	 * success reset it to zero, so it must be set again before the next request that should retry.
	 */
	private int REPEAT_COUNT = 0;// 重复请求次数
	/**
	 * Attempts made in the current round. It goes up at the start of request() and goes back to
	 * zero when the round ends in error, failure, success or cancel.
	 */
	private int requestCount = 0;// 请求次数

	/** url请求参数 **/
	public abstract String getParamsMessage();

	/** 获取指定的URL **/
	public abstract String getURL();

	/** 设置请求头 **/
	public abstract String getContentType();

	/** 处理请求回调 **/
	public abstract ResultInfo<T, V> handleMessage(ResultInfo<T, V> result, String response);

	/** 请求结果信息 **/
	public class ResultInfo<T, V> {
		private boolean isSucc = false; // 请求是否成功
		/**
		 * Stays true unless setResultInfo is called, so a handleMessage that returns without
		 * setting the info makes the outcome an error.
		 */
		private boolean isError = true; // 是否请求出错
		private T result; // 返回的请求结果，如果有的话
		private V data; // 返回的数据

		public void setResultInfo(boolean isSucc, T result, V data) {
			this.isSucc = isSucc;
			this.result = result;
			this.data = data;
			isError = false;
		}
	}

	private RequestListener<T, V> listener;
	private HttpConnection request;

	/** 请求结果回调，成功则返回请求的数据 **/
	public interface RequestListener<T, V> {
		/**
		 * 请求成功
		 * 
		 * @param data
		 *            返回的数据
		 */
		public void onSuccess(V data);

		/**
		 * 请求失败
		 * 
		 * @param result
		 *            返回错误结果
		 */
		public void onFailed(T result);

		/**
		 * 请求错误，通常是服务器异常或者请求的URL错误
		 * 
		 * @param error
		 */
		public void onError(String error);
	}

	/** 请求结果监听 **/
	public Request<T, V> setRequestListener(RequestListener<T, V> listener) {
		if (this.listener != listener) {
			this.listener = listener;
		}
		// Returns this so the listener can be set and request() called in one chain.
		return this;
	}

	/**
	 * Bound to the main looper, so listener callbacks and retried request() calls run on the main
	 * thread whatever thread the HTTP callback arrives on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST_SUCCESS:
				if (listener != null) {
					// Success hands over only the data part (V); the failure case below hands over
					// only the result part (T).
					listener.onSuccess(((ResultInfo<T, V>) msg.obj).data);
				}
				break;
			case MSG_REQUEST_FAILED:
				if (listener != null) {
					ResultInfo<T, V> info = (ResultInfo<T, V>) msg.obj;
					listener.onFailed(info.result);
				}
				break;
			case MSG_REQUEST_ERROR:
				if (listener != null) {
					listener.onError((String) msg.obj);
				}
				break;
			// A retry reaches request() through this queue, so it starts on the main thread after
			// the current HTTP callback has returned.
			case MSG_REPEATREQUEST:
				request();
				break;
			}
		}
	};

	private void sendSuccToHandler(ResultInfo<T, V> info) {
		Message msg = mHandler.obtainMessage(MSG_REQUEST_SUCCESS);
		msg.obj = info;
		mHandler.sendMessage(msg);
	}

	private void sendFailedToHandler(ResultInfo<T, V> info) {
		Message msg = mHandler.obtainMessage(MSG_REQUEST_FAILED);
		msg.obj = info;
		mHandler.sendMessage(msg);
	}

	private void sendErrorToHandler(String error) {
		Message msg = mHandler.obtainMessage(MSG_REQUEST_ERROR);
		msg.obj = error;
		mHandler.sendMessage(msg);
	}
	
	private void sendRepeatRequestToHandler(){
		Message msg = mHandler.obtainMessage(MSG_REPEATREQUEST);
		mHandler.sendMessage(msg);
	}

	/** 发送请求 **/
	public synchronized void request() {
		requestCount++;
		String paramsMessage = getParamsMessage();
		String url = getURL();
		Log.e(TAG, "request: url = " + url);
		// params carry the account token, so their content is not logged
		Log.e(TAG, "request:  paramsMessage prepared");
		request = new HttpConnection(HttpConnection.Method.POST, url, paramsMessage,
				new HttpConnection.Callback() {

					@Override
					public void onHttpError(String errorMessage) {
						Log.e(TAG, "onHttpError: " + getURL() + " error message = " + errorMessage);
						// Retry rule shared with the two checks below. With REPEAT_COUNT 2,
						// attempts with requestCount 1 and 2 retry, and the third (3 <= 2 is
						// false) reports, so at most 1 + REPEAT_COUNT attempts are made.
						if(REPEAT_COUNT>0 && requestCount <= REPEAT_COUNT){
							sendRepeatRequestToHandler();
						}else{
							requestCount = 0;
							sendErrorToHandler(errorMessage);
						}
						
					}

					@Override
					public void onHttpComplete(String response) {
						Log.e(TAG, "onHttpComplete:  " + getURL() + " response = " + response);
						ResultInfo<T, V> result = new ResultInfo<>();
						// The subclass fills the fresh ResultInfo. If isError is still set, the
						// reply could not be read; otherwise isSucc chooses success over failure.
						result = handleMessage(result, response);
						if (result.isError) {
							if(REPEAT_COUNT>0 && requestCount <= REPEAT_COUNT){
								sendRepeatRequestToHandler();
							}else{
								requestCount = 0;
								sendErrorToHandler(response);
							}
						} else if (result.isSucc) {
							// Clears the retry setting as well as the attempt count.
							REPEAT_COUNT = 0;
							requestCount = 0;
							sendSuccToHandler(result);
						} else {
							if(REPEAT_COUNT>0 && requestCount <= REPEAT_COUNT){
								sendRepeatRequestToHandler();
							}else{
								requestCount = 0;
								sendFailedToHandler(result);
							}
						}
					}
				});
		// The content type must be set on the connection before send().
		request.setContentType(getContentType());
		request.send();
	}

	/** 设置重复请求次数 **/
	public void setRepectRequestCount(int repeat) {
		// The callbacks read this on every attempt, so a change made during a round applies to the
		// remaining attempts.
		this.REPEAT_COUNT = repeat;
	}

	/** 停止请求 **/
	public void cancel() {
		if (listener != null)
			this.listener = null;
		// Drops queued listener calls and queued retries that were posted before this point.
		if (mHandler != null)
			this.mHandler.removeCallbacksAndMessages(null);
		if (request != null) {
			request.stop();
			request = null;
		}
		requestCount = 0;
		REPEAT_COUNT = 0;
	}

}
