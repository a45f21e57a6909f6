/*
 * Declares what a call session offers the app: connect to a remote account in a CallMode, then
 * pause, resume, exit and release it. State queries report whether it is connecting, active, in
 * service, paused or idle. Video quality, video on or off, and the local and remote VideoViews are
 * also set through it. Events come back through the nested CallListener, which CallFactory hands
 * to each new session; they cover initial data, errors named by CallError, answered and requested
 * calls, quality and connection changes, and connection requests.
 */
package com.zalnolio.framework.call;

import com.zalnolio.framework.display.VideoView;
import com.zalnolio.framework.model.AccountInfo;
import com.zalnolio.framework.model.DeviceInfo2;
import com.zalnolio.framework.model.SystemInfo;

/**
 * 业务接口封装
 */
public interface CallSession {
	CallMode getMode();
	
	void setQuality(VideoQuality quality);
	
	VideoQuality getQuality();
	
	/**
	 * 返回本地账号名称
	 */
	String getLocalId();
	
	/**
	 * 返回对端账户名称
	 */
    String getRemoteId();

    void reset();

    /**
     * 发起业务连接
     * @param localId 本端账号
     * @param remoteId 对端账号
     * @param mode 连接模式
     * @param sendLocalVideo 是否发送本地视频
     */
	void connect(String localId, String remoteId, CallMode mode, boolean sendLocalVideo);

	/**
	 * 暂停业务
	 */
	void pause();

	/**
	 * 恢复业务
	 */
	void resume();

	/**
	 * 退出用户
	 */
	void exit();

	/**
	 * 释放资源
	 */
	void release();
	
	/**
	 * 判断calling 正在连接中
	 */
	boolean isConnecting();
	
	/**
	 * 判断calling 连接建立
	 */
	boolean isSessionActive();
	
	/**
	 * 是否在业务中
	 */
	boolean isInService();
	
	/**
	 * 是否已暂停业务
	 */
	boolean isPaused();
	
	boolean isIdle();

    void setVideoEnabled(boolean enabled);
    
    void attachRemoteView(VideoView view);
    
    void attachLocalView(VideoView view);
	
	/**
	 * Tells apart the side that starts a call from the side that receives it.
	 */
	public static enum CallRole {
		/**
		 * 呼叫者
		 */
		CALLER,
		/**
		 * 被呼叫者
		 */
		CALLEE;
	}

	/**
	 * Supplied once when CallFactory creates the session; unlike the other events, onInitData and
	 * allowConnect return a boolean to the session.
	 */
	public static interface CallListener {
		/**
		 * 业务初始化数据回调
		 */
		boolean onInitData(SystemInfo systemInfo, AccountInfo account, DeviceInfo2 deviceInfo);

		void onError(CallError error);

		/**
		 * @param mode 连接模式
		 * @param systemInfo 系统状态数据包
		 * @param account 账号状态数据包
		 */
		void onCallAnswered(CallMode mode, SystemInfo systemInfo, AccountInfo account);

		void onCallRequested(CallMode mode, SystemInfo systemInfo, AccountInfo account);

		void onExit();

		void onServiceStopped();

		void onServiceStarted();

		/**
		 * 清晰度变化事件
		 * @param quality  当前质量
		 */
		void onQualityChanged(VideoQuality quality);
		
		
		/**
		 * 连接状态
		 * @param isConnected
		 */
		void onConnectionChanged(boolean isConnected);
		
		void onRejected();
		
		/**
		 * 是否允许发起该连接
		 */
		boolean allowConnect(String id, String mode);
		
		void onConnectRequest(String id, String mode);
		
		/**
		 * Failure causes passed to onError; the CAMERA_REMOTE_ prefix marks causes on the other
		 * party's side.
		 */
		public static enum CallError {
			CAMERA_CONNECT_TIMEOUT,
			CAMERA_CONNECT_FAILED,
			CAMERA_DOWNLOAD_SSL_FAILED,
			CAMERA_LOGIN_FAILED,
			CAMERA_APP_AUTH_FAILED,
			CAMERA_NO_SUPPORT_SERVICE,
			CAMERA_SESSION_ALREADY_EXIST,
			CAMERA_INSUFFICIENT_BALANCE,
			CAMERA_SERVICE_PROHIBITED,
			CAMERA_INIT_FAILED,
			CAMERA_ENCODER_INIT_FAILED,
			CAMERA_DECODER_INIT_FAILED,
			
			/**
			 * Unlike its neighbours, this constant names a successful connection rather than a
			 * failure.
			 */
			CAMERA_CONNECT_SUCCESSED,
			
			CAMERA_REMOTE_INIT_FAILED,
			CAMERA_REMOTE_USER_OFFLINE,
			CAMERA_NOT_IDLE,
			CAMERA_REMOTE_BUSY,
			CAMERA_REMOTE_USER_AUTH_NOT_PASSED,
			CAMERA_REMOTE_RESPOND_TIMEOUT,
			CAMERA_REMOTE_REJECT,
			CAMERA_REMOTE_CONNECT_FAILED,
			CAMERA_REMOTE_OTHER_ERROR,
			CAMERA_CANNOT_REQUEST_SELF,
			CAMERA_VOIP_ALREADY_STARTED,
			CAMERA_RESPOND_TIMEOUT;
		}
	}
	
}
