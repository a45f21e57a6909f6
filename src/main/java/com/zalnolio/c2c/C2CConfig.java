/*
 * App-wide singleton that sets up shared preferences, the image loader and the database, and holds
 * the listeners that turn SDK voice, desktop and relay events into screens and toasts. getInstance
 * stores the latest Context in a static field, and every listener and showToast use it to start
 * activities or read strings. init prepares storage, registerSdkListeners attaches the three
 * listeners, and onTerminate detaches them and releases the SDK. An incoming relay request is
 * answered with the local user's profile and a result code that depends on whether a desktop
 * session is active, and the sender is then saved.
 */
package com.zalnolio.c2c;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.a2a.lib.sdk.DesktopServiceDecorator;
import com.zalnolio.a2a.lib.sdk.RelayServiceDecorator;
import com.zalnolio.a2a.lib.sdk.VoipServiceDecorator;
import com.zalnolio.a2a.sdk.base.DesktopService;
import com.zalnolio.a2a.sdk.base.UserData;
import com.zalnolio.c2c.base.model.RequestInfo;
import com.zalnolio.c2c.db.UserInfoDbCache;
import com.zalnolio.c2c.net.data.UserInfo;
import com.zalnolio.c2c.relay.RelayInfo;
import com.zalnolio.c2c.ui.desktop.DesktopAskerActivity;
import com.zalnolio.c2c.ui.desktop.DesktopAskerMenuFloatWindow;
import com.zalnolio.c2c.ui.desktop.DesktopOfferActivity;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;
import com.zalnolio.c2c.utils.db.DBManager;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class C2CConfig {

	// 获得单例对象
	private static C2CConfig config = null;
	/**
	 * Static and replaced on every getInstance call, even after the singleton exists, so the
	 * listeners and showToast use whichever Context was passed last.
	 */
	private static Context mContext = null;
	
	boolean keepOnLine = false;
	
	/**
	 * The instance is created at most once, under the class lock; the context argument is stored
	 * before that check, on every call.
	 */
	public static C2CConfig getInstance(Context context) {
		mContext = context;
		if (null == config) {
			synchronized (C2CConfig.class) {
				if (null == config) {
					config = new C2CConfig();
				}
			}
		}
		return config;
	}
    
	private C2CConfig() {
    }
	
	/**
	 * 初始化SP、图片加载框架和数据库
	 * @param ctx
	 */
	public void init(Context ctx) {
		// 初始化SP
		SharedPreferencesUtils.init(ctx);
		// 初始化图片加载框架
		initImageLoader(ctx);
		// 初始化数据库
		DBManager.getInstance().init(ctx);
        // Runs after DBManager.init, so the manager already has its context when UserInfo is
        // registered with it.
        DBManager.getInstance().setDBConfig(UserInfo.class);
	}

	/**
	 * The helper app's answers to the SDK's events, registered when it connects: the family-care
	 * screens answer their own sessions, so each side shows one screen. onTerminate unregisters them.
	 */
	public void registerSdkListeners() {
		// Each listener is removed before it is added, so this can run on every connect without
		// first checking whether it is already registered.
		A2ASDKDecorator.getInstance().getVoipService().unRegisterVoipListener(voipListener);
		A2ASDKDecorator.getInstance().getDesktopService().unRegisterDesktopListener(desktopListener);
		A2ASDKDecorator.getInstance().getRelayService().unRegisterRelayListener(relayListener);
		A2ASDKDecorator.getInstance().getVoipService().registerVoipListener(voipListener);
		A2ASDKDecorator.getInstance().getDesktopService().registerDesktopListener(desktopListener);
		A2ASDKDecorator.getInstance().getRelayService().registerRelayListener(relayListener);
	}
	
	/**
	 * 程序终止时调用，注销监听并释放SDK
	 */
	public void onTerminate() {
		// The listeners are detached first, and only then does release free the SDK singleton.
		A2ASDKDecorator.getInstance().getVoipService().unRegisterVoipListener(voipListener);
		A2ASDKDecorator.getInstance().getDesktopService().unRegisterDesktopListener(desktopListener);
		A2ASDKDecorator.getInstance().getRelayService().unRegisterRelayListener(relayListener);
		A2ASDKDecorator.getInstance().release();
	}
	
	/**
	 * 初始化图片加载框架
	 */
	private void initImageLoader(Context context) {
		// Images go under an images subfolder of the loader's cache directory; if that folder
		// cannot be created, the cache directory itself is used.
		final String IMAGE_CACHE_DIR = "/images/";
		File cacheDir = new File(StorageUtils.getCacheDirectory(context).getAbsolutePath() + IMAGE_CACHE_DIR);
		if (!cacheDir.exists()) {
			if (!cacheDir.mkdirs()) {
				cacheDir = StorageUtils.getCacheDirectory(context);
			}
		}
		
		// The memory cache is a 20 MiB LRU (20 * 1024 * 1024 bytes), the disk cache comes from
		// createDiskCache, and tasks run FIFO on three threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(4)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(20 * 1024 * 1024))
				.memoryCacheSize(20 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCache(createDiskCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	private DiskCache createDiskCache(File cacheDir) {
		// LruDiskCache caps the folder at 50 MiB and 100 files; if its constructor throws
		// IOException, an UnlimitedDiskCache with no size limit is used on the same folder
		// instead.
		try {
			return new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
		} catch (IOException e) {
			return new UnlimitedDiskCache(cacheDir);
		}
	}

	/* 声音，桌面，中继监听 */
	VoipServiceDecorator.DefVoipListener voipListener = new VoipServiceDecorator.DefVoipListener() {
		// Both voice callbacks are empty overrides, so voice requests get no handling here.
		@Override
		public void onRequestAuth(UserData caller) {
		}
		
		@Override
		public void onForceRequest(UserData caller) {
		
		}
	};
	
	DesktopServiceDecorator.DefDesktopListener desktopListener = new DesktopServiceDecorator.DefDesktopListener() {
		@Override
		public void onRespondTimeout() {
			// Each callback that ends a session first drops the asker's floating menu and then
			// shows a toast through mContext.
			DesktopAskerMenuFloatWindow.getInstance().forceReleaseFloatView();
			showToast(R.string.toast_desktop_respond_timeout);
		}
		
		@Override
		public void onRequestSuccess(DesktopService.DesktopListener.DesktopEventMode mode) {
			Log.e("c2c","onRequestSuccess");
		}
		
		@Override
		public void onRequestFailed(DesktopService.DesktopListener.DesktopRequestFailed failed) {
			Log.e("c2c", "onRequestFailed" + failed);
			// Starts with the generic failure text, which also stays for any value the switch does
			// not list.
			int rescourceId = R.string.toast_desktop_failed;
			
			// The float window is removed for every failure, before the message is chosen.
			DesktopAskerMenuFloatWindow.getInstance().forceReleaseFloatView();
			
			switch (failed) {
				case DESKTOP_NOT_IDLE:
					rescourceId = R.string.toast_desktop_not_idle;
					break;
				case DESKTOP_CANNOT_REQUEST_SELF:
					rescourceId = R.string.toast_desktop_cannot_request_self;
					break;
				case DESKTOP_REMOTE_USER_OFFLINE:
					rescourceId = R.string.toast_desktop_remote_user_offline;
					break;
				case DESKTOP_REQUEST_TIMEOUT:
					rescourceId = R.string.toast_desktop_request_timeout;
					break;
				case DESKTOP_HTTP_FAILED:
					rescourceId = R.string.toast_desktop_http_failed;
					break;
				case DESKTOP_CONNECT_SERVER_FAILED:
					rescourceId = R.string.toast_desktop_connect_server_failed;
					break;
				case DESKTOP_LOGIN_FAILED:
					rescourceId = R.string.toast_desktop_login_failed;
					break;
				case DESKTOP_FAILED:
					rescourceId = R.string.toast_desktop_failed;
					break;
				case DESKTOP_INIT_FAILED:
					rescourceId = R.string.toast_desktop_init_failed;
					break;
				case DESKTOP_REMOTE_USER_BUSY:
					rescourceId = R.string.toast_desktop_remote_user_busy;
					break;
				case DESKTOP_REMOTE_USER_RESPOND_TIMEOUT:
					rescourceId = R.string.toast_desktop_remote_user_respond_timeout;
					break;
				case DESKTOP_REMOTE_USER_REJECT:
					rescourceId = R.string.toast_desktop_remote_user_reject;
					break;
				case DESKTOP_REMOTE_USER_BUILD_FAILED:
					rescourceId = R.string.toast_desktop_remote_user_build_failed;
					break;
				default:
					break;
			}
			showToast(rescourceId);
		}
		
		@Override
		public void onExit() {
			DesktopAskerMenuFloatWindow.getInstance().forceReleaseFloatView();
			showToast(R.string.toast_desktop_remote_exit);
		}
		
		@Override
		public void onDisconnected() {
			DesktopAskerMenuFloatWindow.getInstance().forceReleaseFloatView();
			showToast(R.string.toast_desktop_disconnect);
		}
		
		@Override
		public void onForceRequest(UserData caller, DesktopService.DesktopRequestMode requestMode) {
			Log.e("c2c", "onForceRequest");
			// Looks up the caller among the stored user records of the local account, while
			// onRequestAuth builds a UserInfo that carries only the caller's id.
			UserInfo remoteUserInfo= UserInfoDbCache.getInstance().findRemoteUserInfo(SharedPreferencesUtils.getAccountId(), caller.accountId);

			RequestInfo info = new RequestInfo();
			info.userInfo = remoteUserInfo;
			info.isForce = true;
			// isForce is true here and false in onRequestAuth; requestIdentity is 0 in both.
			info.requestIdentity = 0;

			Intent intent = new Intent();

			// The peer's mode picks the opposite screen: OFFER_HELP opens the asker activity and
			// ASK_HELP the offer activity, and any other mode sets no target class.
			if(requestMode == DesktopService.DesktopRequestMode.OFFER_HELP){
				intent.setClass(mContext, DesktopAskerActivity.class);
			}else if(requestMode == DesktopService.DesktopRequestMode.ASK_HELP){
				intent.setClass(mContext, DesktopOfferActivity.class);
			}
			intent.putExtra("REQUEST_INFO", info);
			// NEW_TASK is needed because mContext may not be an Activity, and starting an activity
			// from a non-activity context requires it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}

		@Override
		public void onRequestAuth(UserData caller, DesktopService.DesktopRequestMode requestMode) {
			/* 别人请求自己处理，是否拒绝，是否接受 */
			UserInfo remoteUserInfo = new UserInfo();
			// Only the caller's id is filled in; no stored profile is read here.
			remoteUserInfo.setId(caller.accountId);
			Log.e("c2c", "onRequestAuth remoteUserInfo == " + remoteUserInfo);

			RequestInfo info = new RequestInfo();
			info.userInfo = remoteUserInfo;
			info.isForce = false;
			info.requestIdentity = 0;

			Intent intent = new Intent();

			// Same mode-to-screen mapping as onForceRequest.
			if(requestMode == DesktopService.DesktopRequestMode.OFFER_HELP){
				Log.e("tag", "onRequestAuth: OFFER_HELP");
				intent.setClass(mContext, DesktopAskerActivity.class);
			}else if(requestMode == DesktopService.DesktopRequestMode.ASK_HELP){
				Log.e("tag", "onRequestAuth: ASK_HELP");
				intent.setClass(mContext, DesktopOfferActivity.class);
			}
			intent.putExtra("REQUEST_INFO", info);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);


		}
	};
	
	RelayServiceDecorator.DefRelayListener relayListener = new RelayServiceDecorator.DefRelayListener() {
		@Override
		public void onReceiveCustomData(String json) {
			Log.d("c2c", "json ===== " + json);
			// RelayInfo parses the JSON, and its request description decides the branch; any other
			// description is ignored.
			RelayInfo relayInfo = new RelayInfo(json);
			Log.d("c2c", "relayInfo ===== " + relayInfo);
			String discription = relayInfo.getRequestDiscription();
			// Responses are matched, but nothing is done with them.
			if ("c2c_remote_response".equals(discription)) {
				/* 回复消息 */
			} else if ("c2c_remote_request".equals(discription)) {
				/* 请求消息 */
				int result = 0;
				// The reply carries the local account id, nickname and avatar URL read from shared
				// preferences.
				UserInfo info = new UserInfo();
				info.setId(SharedPreferencesUtils.getAccountId());
				info.setNickName(SharedPreferencesUtils.getNickname());
				info.setAvatar(SharedPreferencesUtils.getImageUrl());

				// result is 2 while the desktop service reports it is in service, and 0 otherwise.
				if (A2ASDKDecorator.getInstance().getDesktopService().isInService()) {
					result = 2;
				}
				// The reply goes to the id inside the received info and is sent before the sender
				// is saved.
				sendRelayRequestRespond(relayInfo.getInfo().getId(), result, info);

				/* 存起数据库朋友表里面 */
				UserInfoDbCache.getInstance()
						.saveFriendInfo(SharedPreferencesUtils.getAccountId(), relayInfo.getInfo());
			}
		}
		
	};
	
	/**
	 * Builds request JSON through RelayInfo and sends it over the relay channel to toId;
	 * sendRelayRequestRespond does the same with a result code.
	 */
	private void sendRelayRequest(String toId, int type, UserInfo userInfo) {
		String json = RelayInfo.getRequestRelayStr(toId, type, userInfo);
		A2ASDKDecorator.getInstance().getRelayService().sendRelayCustomData(toId, json);
	}
	
	private void sendRelayRequestRespond(String toId, int result, UserInfo userInfo) {
		String json = RelayInfo.getRequestRespondRelayStr(toId, result, userInfo);
		A2ASDKDecorator.getInstance().getRelayService().sendRelayCustomData(toId, json);
	}
	
	public void hintFloatView() {
		// The same float-window teardown the desktop callbacks use, offered to callers outside
		// them.
		DesktopAskerMenuFloatWindow.getInstance().forceReleaseFloatView();
	}
	
	public void showToast(int resId) {
		// The text is resolved through mContext, so it comes from the last context passed to
		// getInstance.
		Toast.makeText(mContext, "" + mContext.getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}
}
