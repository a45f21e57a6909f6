/*
 * Base for one asynchronous POST request whose result reaches a listener through a
 * TimerMessageHandler. execute marks the request as running, takes the URL, body and content type
 * from the subclass, and sends them through HttpConnection. On completion the subclass parses the
 * response text into a Result. Its success flag selects message 0 or 1, and the handler clears
 * running before calling onSuccess or onError.
 */
package com.zalnolio.framework.request;

import android.annotation.SuppressLint;
import android.os.Message;

import com.zalnolio.framework.timer.TimerMessageHandler;
import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.framework.utils.http.HttpConnection;

/**
 * 
 * 此类描述的是：请求HTTP接口的基类
 *
 */
public abstract class HttpRequest2<T> {
	
	private boolean debug = false;
	//请求是否在运行
	private boolean running = false;
	//监听器,执行结果回调
	private ResponseListener<T> listener;
	//异步执行HTTP请求
	private HttpConnection request;
	
	//是否打印调试日志
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	//通过Handler分发请求结果给监听器
	@SuppressLint("HandlerLeak")
	private TimerMessageHandler handler = new TimerMessageHandler() {
		
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			Result<T> obj;
			switch (msg.what) {
			case 0:
				// running is cleared before the listener runs, so isRunning already returns false
				// inside onSuccess or onError.
				running = false;
				if (listener != null) {
					listener.onSuccess(((Result<T>) msg.obj).data);
				}
				break;
			case 1:
				running = false;
				if (listener != null) {
					obj = (Result<T>) msg.obj;
					listener.onError(obj.code, obj.description);
				}
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * 请求成功，给监听器分发请求结果
	 * @param response 响应的实体类
	 */
	private void dispatchSuccess(Result<T> response) {
		Message msg = handler.obtainMessage(0);
		msg.obj = response;
		handler.deliver(msg);
	}
	/**
	 * 请求失败，给监听器分发请求结果
	 * @param response 响应的实体类
	 */
	private void dispatchFailure(Result<T> response) {
		Message msg = handler.obtainMessage(1);
		msg.obj = response;
		handler.deliver(msg);
	}
	
	/**
	 * 
	 * 此类描述的是：请求的响应实体类
	 *
	 */
	public class Result<T> {
		/**
		 * An untouched Result reports failure with code 400 and the description "request failed".
		 */
		private boolean success = false; //是否成功
		private int code = 400; //错误码
		private String description = "request failed"; //错误描述
		private T data; //数据
		/**
		 * 设置请求的响应实体类实
		 * @param success 是否成功
		 * @param code 错误码
		 * @param data 数据
		 * @param description 错误描述
		 */
		public void complete(boolean success, int code, T data,
				String description) {
			this.success = success;
			this.code = code;
			this.description = description;
			this.data = data;
		}
	}
	
	/**
	 * 设置请求的监听器
	 * @param listener 监听器
	 * @return 返回当前请求
	 */
	public HttpRequest2<T> setListener(ResponseListener<T> listener) {
		// Returns this so that setting the listener and calling execute can be chained.
		if (this.listener != listener) {
			this.listener = listener;
		}
		return this;
	}
	
	/**
	 * 
	 * 此类描述的是：请求的回调
	 *
	 */
	public interface ResponseListener<T> {
		/**
		 * 响应成功
		 * @param data 相应的数据
		 */
		void onSuccess(T data);
		/**
		 * 响应失败
		 * @param code 错误码
		 * @param description 错误描述
		 */
		void onError(int code, String description);
	}
	
	/**
	 * 发起请求
	 */
	public synchronized void execute() {
		running = true;//开始请求
		String paramsMessage = buildParams();
		String url = getURL();
		if (debug) {//DEBUG打印请求地址(url)与参数数据(paramsMessage）
			LogUtil.D("request url = " + url);
			LogUtil.D("request paramsMessage = " + paramsMessage);
		}
		request = new HttpConnection(HttpConnection.Method.POST, url, paramsMessage, new HttpConnection.Callback(){
			
			@Override
			public void onHttpError(String errorMessage) {
				LogUtil.E("onHttpError " + getURL() + " error message = " + errorMessage);
				// The listener receives onError(400, "request failed") here, because the new
				// Result keeps its defaults.
				dispatchFailure(new Result<T>());
			}

			@Override
			public void onHttpComplete(String response) {
				if (debug) {
					LogUtil.D("onHttpComplete " + getURL() + " response = " + response);
				}
				Result<T> res = new Result<T>();
				// parseResponse may fill the given Result or return a different one; only the
				// success flag of the returned object decides which dispatch runs.
				res = parseResponse(res, response);
				if (res.success) {
					dispatchSuccess(res);
				} else {
					dispatchFailure(res);
				}
			}
		});
		//设置请求的内容类型
		request.setContentType(getContentType());
		request.send();
	}
	
	/**
	 * 取消正在进行的请求
	 */
	public synchronized void cancel() {
		// Calling cancel before execute, or a second time, does nothing because request is null.
		if (request != null) {
			request.stop();
			request = null;
		}
	}
	
	/**
	 * 是否此请求在执行中
	 * @return true表示没有结束
	 */
	public boolean isRunning() {
		// Set in execute and cleared only when the handler processes a result message.
		return running;
	}
	
	/**
	 * 解析请求结果
	 * @param response 待填充的请求响应实体类
	 * @param responseStr 响应字符串
	 * @return 填充后的响应实体类
	 */
	public abstract Result<T> parseResponse(Result<T> response, String responseStr);
	
	/**
	 * 绑定请求参数
	 * @return 参数字符串
	 */
	public abstract String buildParams();
	
	/**
	 * 获取内容类型
	 * @return 内容类型
	 */
	public abstract String getContentType();
	
	/**
	 * 请求接口地址
	 * @return 接口地址
	 */
	public abstract String getURL();
}
