/*
 * Connects one CameraService to any number of registered CameraListener objects. When a service is
 * set, the decorator gives it a single listener, and that listener turns each service event into a
 * call on every registered listener, working from a copy of the list taken under its lock. Control
 * and query methods forward to the service. Until a service is set, they do nothing or return
 * false or null. release frees the service and drops every registered listener.
 */
package com.zalnolio.a2a.lib.sdk;

import com.zalnolio.a2a.sdk.base.CameraService;
import com.zalnolio.a2a.sdk.base.CameraService.CameraListener;
import com.zalnolio.a2a.sdk.base.CameraService.CameraListener.CameraRequestFailed;
import com.zalnolio.a2a.sdk.base.CameraService.CameraQualityLevel;
import com.zalnolio.a2a.sdk.base.CameraService.CameraServiceMode;
import com.zalnolio.a2a.sdk.base.CameraService.ToggleCameraCallback;
import com.zalnolio.a2a.sdk.base.CameraView;
import com.zalnolio.a2a.sdk.base.UserAuthInterface;
import com.zalnolio.a2a.sdk.base.UserData;

import java.util.ArrayList;
import java.util.List;

public class CameraServiceDecorator {

	private CameraService cameraService;

	/**
	 * Guarded by its own monitor: add, remove, clear and copy all lock on it.
	 */
	private ArrayList<CameraListener> listeners = new ArrayList<CameraListener>();

	/**
	 * 注册视频服务监听
	 * 
	 * @param listener
	 *            the entity for events.
	 */
	public void registerCameraListener(CameraListener listener) {
		synchronized (listeners) {
			// Duplicates are not rejected, so a listener added twice is called twice per event,
			// and one remove drops only its first occurrence.
			listeners.add(listener);
		}
	}

	public void unRegisterCameraListener(CameraListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void setCameraService(CameraService cameraService) {
		// A null service is ignored, and any service set earlier stays in place.
		if (null != cameraService) {
			this.cameraService = cameraService;
			// The service gets only this one fan-out listener; registered listeners are reached
			// through it, so they keep working when a new service is set.
			this.cameraService.setCameraListener(new DefCameraListener() {

				@Override
				public void onRequestAuth(UserData caller,
						CameraServiceMode serviceMode) {
					onCameraRequestAuth(caller, serviceMode);
				}

				@Override
				public void onForceRequest(UserData caller,
						CameraServiceMode serviceMode) {
					onCameraForceRequest(caller, serviceMode);
				}

				@Override
				public void onRespondTimeout() {
					onCameraRespondTimeout();
				}

				@Override
				public void onRequestSuccess() {
					onCameraRequestSuccess();
				}

				@Override
				public void onRequestFailed(CameraRequestFailed failed) {
					onCameraRequestFailed(failed);
				}

				@Override
				public void onExit() {
					onCameraExit();
				}

				@Override
				public void onDisconnected() {
					onCameraDisconnected();
				}

			});
		}
	}

	/**
	 * 设置用户鉴权
	 */
	public void setUserAuthInterface(UserAuthInterface authInterface) {
		// Has effect only after setCameraService; before that the interface is not stored anywhere
		// and is lost.
		if (null != this.cameraService) {
			this.cameraService.setUserAuthInterface(authInterface);
		}
	}

	/**
	 * 发起视频请求，可单路发起，可双路传输
	 * @param remoteId 对方身份标识
	 * @param serviceMode 视频服务模式
	 * @param force 是否强制请求
	 */
	public void startRequest(String remoteId, CameraServiceMode serviceMode,
			boolean force) {
		if (null != cameraService) {
			cameraService.startRequest(remoteId, serviceMode, force);
		}
	}

	public void stopRequest() {
		if (cameraService != null) {
			cameraService.stopRequest();
		}
	}

	public void release() {
		// Listeners are cleared only when a service is set, so calling release before
		// setCameraService leaves them registered.
		if(cameraService != null) {
			cameraService.release();
			synchronized (listeners) {
				listeners.clear();
			}
		}
	}

	public boolean isStart() {
		// With no service set, every state query reports false.
		return cameraService == null ? false : cameraService.isStart();
	}

	public boolean isIdle() {
		return cameraService == null ? false : cameraService.isIdle();
	}

	public boolean isConnecting() {
		return cameraService == null ? false : cameraService.isConnecting();
	}

	public boolean isInService() {
		return cameraService == null ? false : cameraService.isInService();
	}

	public CameraServiceMode getCameraServiceMode() {
		return cameraService == null ? null : cameraService
				.getCameraServiceMode();
	}

	public void acceptRequest() {
		if (cameraService != null) {
			cameraService.acceptRequest();
		}
	}

	public void rejectRequest() {
		if (cameraService != null) {
			cameraService.rejectRequest();
		}
	}

	/**
	 * 关闭本地摄像头采集
	 */
	public void pauseLocalCamera() {
		if (cameraService != null) {
			cameraService.pauseLocalCamera();
		}
	}

	/**
	 * 恢复本地摄像头采集
	 */
	public void resumeLocalCamera() {
		if (cameraService != null) {
			cameraService.resumeLocalCamera();
		}
	}

	/**
	 * 检查摄像头是否被关闭
	 * 
	 * @return true：暂停，false：启动
	 */
	public boolean localCameraPaused() {
		return cameraService == null ? false : cameraService
				.localCameraPaused();
	}

	/**
	 * 获取本地视频质量
	 */
	public CameraQualityLevel getLocalCameraQuality() {
		return cameraService == null ? null : cameraService
				.getLocalCameraQuality();
	}

	/**
	 * 设置本地视频质量
	 */
	public void setLocalCameraQuality(CameraQualityLevel qualityLevel) {
		if (cameraService != null) {
			cameraService.setLocalCameraQuality(qualityLevel);
		}
	}

	/**
	 * 设置对方视频质量
	 */
	public void setRemoteCameraQuality(CameraQualityLevel qualityLevel) {
		if (cameraService != null) {
			cameraService.setRemoteCameraQuality(qualityLevel);
		}
	}

	/**
	 * 开启、关闭本地摄像头
	 */
	public void toggleLocalCamera(ToggleCameraCallback cb) {
		if (cameraService != null) {
			cameraService.toggleLocalCamera(cb);
		}
	}

	/**
	 * 切换对方前后摄像头
	 */
	public void toggelRemoteCamera() {
		if (cameraService != null) {
			cameraService.toggelRemoteCamera();
		}
	}

	/**
	 * 设置本地视频显示视图
	 */
	public void setLocalCameraView(CameraView v) {
		if (cameraService != null) {
			cameraService.setLocalCameraView(v);
		}
	}

	/**
	 * 设置对方视频显示视图
	 */
	public void setRemoteCameraView(CameraView v) {
		if (cameraService != null) {
			cameraService.setRemoteCameraView(v);
		}
	}

	/**
	 * Empty implementations of every CameraListener callback, used as the base for the fan-out
	 * listener so it can override each event.
	 */
	public static class DefCameraListener implements CameraListener {

		@Override
		public void onRequestAuth(UserData caller, CameraServiceMode serviceMode) {

		}

		@Override
		public void onForceRequest(UserData caller, CameraServiceMode serviceMode) {

		}

		@Override
		public void onRespondTimeout() {

		}

		@Override
		public void onRequestSuccess() {

		}

		@Override
		public void onRequestFailed(CameraRequestFailed failed) {

		}

		@Override
		public void onExit() {

		}

		@Override
		public void onDisconnected() {

		}

	}

	/**
	 * Returns a shallow copy, so a listener may register or unregister during dispatch without
	 * changing the list being iterated, and the lock is not held while listener code runs. Returns
	 * null instead of an empty list when none are registered, which is why each dispatch method
	 * checks for null.
	 */
	private List<CameraListener> copyCameraListener() {
		List<CameraListener> cloneLis = null;
		synchronized (listeners) {
			if (listeners.size() > 0) {
				// ArrayList.clone returns Object, hence the unchecked cast.
				cloneLis = (List<CameraListener>) listeners.clone();
			}
			return cloneLis;
		}
	}

	/**
	 * Listeners are called in registration order; an exception thrown by one stops the calls to
	 * the rest.
	 */
	protected void onCameraDisconnected() {
		List<CameraListener> callbacks = copyCameraListener();
		if (null != callbacks) {
			for (CameraListener cameraListener : callbacks) {
				cameraListener.onDisconnected();
			}
		}
	}

	protected void onCameraExit() {
		List<CameraListener> callbacks = copyCameraListener();
		if (null != callbacks) {
			for (CameraListener cameraListener : callbacks) {
				cameraListener.onExit();
			}
		}
	}

	/**
	 * The same failure object is passed to every listener.
	 */
	protected void onCameraRequestFailed(CameraRequestFailed failed) {
		List<CameraListener> callbacks = copyCameraListener();
		if (null != callbacks) {
			for (CameraListener cameraListener : callbacks) {
				cameraListener.onRequestFailed(failed);
			}
		}
	}

	protected void onCameraRequestSuccess() {
		List<CameraListener> callbacks = copyCameraListener();
		if (null != callbacks) {
			for (CameraListener cameraListener : callbacks) {
				cameraListener.onRequestSuccess();
			}
		}
	}

	protected void onCameraRespondTimeout() {
		List<CameraListener> callbacks = copyCameraListener();
		if (null != callbacks) {
			for (CameraListener cameraListener : callbacks) {
				cameraListener.onRespondTimeout();
			}
		}
	}

	protected void onCameraForceRequest(UserData caller,
			CameraServiceMode serviceMode) {
		List<CameraListener> callbacks = copyCameraListener();
		if (null != callbacks) {
			for (CameraListener cameraListener : callbacks) {
				cameraListener.onForceRequest(caller, serviceMode);
			}
		}

	}

	/**
	 * The caller and mode come unchanged from the service event; this decorator does not accept or
	 * reject the request itself, so a listener must call acceptRequest or rejectRequest.
	 */
	protected void onCameraRequestAuth(UserData caller,
			CameraServiceMode serviceMode) {
		List<CameraListener> callbacks = copyCameraListener();
		if (null != callbacks) {
			for (CameraListener cameraListener : callbacks) {
				cameraListener.onRequestAuth(caller, serviceMode);
			}
		}
	}

}
