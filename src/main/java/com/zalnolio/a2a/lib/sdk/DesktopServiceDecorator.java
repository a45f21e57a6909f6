/*
 * Connects one DesktopService to any number of registered DesktopListener objects, and forwards
 * control calls such as quality, graffiti, view and key events. setDesktopService gives the
 * service a single listener whose callbacks call the protected dispatch methods. Each of those
 * methods copies the listener list under its lock and calls every copy in order. Until a service
 * is set, control calls do nothing and queries return false or null. release frees the service but
 * keeps the registered listeners.
 */
package com.zalnolio.a2a.lib.sdk;

import com.zalnolio.a2a.sdk.base.DesktopService;
import com.zalnolio.a2a.sdk.base.DesktopService.DesktopListener;
import com.zalnolio.a2a.sdk.base.DesktopService.DesktopListener.DesktopEventMode;
import com.zalnolio.a2a.sdk.base.DesktopService.DesktopListener.DesktopRequestFailed;
import com.zalnolio.a2a.sdk.base.DesktopService.DesktopQualityLevel;
import com.zalnolio.a2a.sdk.base.DesktopService.DesktopRequestMode;
import com.zalnolio.a2a.sdk.base.DesktopService.GraffitiOperationCallback;
import com.zalnolio.a2a.sdk.base.DesktopService.GraphicStatusCallback;
import com.zalnolio.a2a.sdk.base.DesktopService.IGraffitiProperties;
import com.zalnolio.a2a.sdk.base.DesktopView;
import com.zalnolio.a2a.sdk.base.UserAuthInterface;
import com.zalnolio.a2a.sdk.base.UserData;
import com.zalnolio.framework.graphic.constants.KeyEventCode;

import java.util.ArrayList;
import java.util.List;

public class DesktopServiceDecorator {
	private DesktopService desktopService;

	/**
	 * Guarded by its own monitor: add, remove and copy all lock on it, and dispatch iterates only
	 * a copy.
	 */
	private ArrayList<DesktopListener> listeners = new ArrayList<DesktopListener>();

	/**
	 * 注册桌面服务监听
	 * 
	 * @param listener
	 *            the entity for events.
	 */
	public void registerDesktopListener(DesktopListener listener) {
		synchronized (listeners) {
			// Duplicates are not rejected; a listener added twice receives each event twice, and
			// one unRegister removes only its first occurrence.
			listeners.add(listener);
		}
	}

	public void unRegisterDesktopListener(DesktopListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void setDesktopService(DesktopService desktopService) {
		// A null service is ignored, and any earlier service stays bound.
		if (null != desktopService) {
			this.desktopService = desktopService;
			// The only listener handed to the service is this one; each of its methods forwards to
			// a dispatch method that reaches every registered listener.
			this.desktopService.setDesktopListener(new DefDesktopListener() {

				@Override
				public void onRequestAuth(UserData caller,
						DesktopRequestMode requestMode) {
					onDesktopRequestAuth(caller, requestMode);
				}

				@Override
				public void onForceRequest(UserData caller,
						DesktopRequestMode requestMode) {
					onDesktopForceRequest(caller, requestMode);
				}

				@Override
				public void onRespondTimeout() {
					onDesktopRespondTimeout();
				}

				@Override
				public void onRequestSuccess(DesktopEventMode mode) {
					onDesktopRequestSuccess(mode);
				}

				@Override
				public void onRequestFailed(DesktopRequestFailed failed) {
					onDesktopRequestFailed(failed);
				}

				@Override
				public void onExit() {
					onDesktopExit();
				}

				@Override
				public void onDisconnected() {
					onDesktopDisconnected();
				}

			});
		}
	}

	/**
	 * 设置用户鉴权
	 */
	public void setUserAuthInterface(UserAuthInterface authInterface) {
		// Only applies once a service is set; a call made earlier is not remembered.
		if (null != this.desktopService) {
			this.desktopService.setUserAuthInterface(authInterface);
		}
	}

	/**
	 * 发起请求,可单路发起，可双路传输
	 * 
	 * @param remoteId
	 *            对方身份标识
	 * @param requestMode
	 *            桌面请求模式
	 * @param force
	 *            是否强制请求
	 */
	public void startRequest(String remoteId, DesktopRequestMode requestMode,
			boolean force) {
		if (null != desktopService) {
			desktopService.startRequest(remoteId, requestMode, force);
		}
	}

	public void stopRequest() {
		if (desktopService != null) {
			desktopService.stopRequest();
		}
	}

	public void release() {
		// Unlike the camera decorator, registered listeners are left in place here, so they still
		// receive events from a service set later.
		if(desktopService != null)
			desktopService.release();
	}

	public boolean isStart() {
		// With no service set, every state query returns false, including isIdle.
		return desktopService == null ? false : desktopService.isStart();
	}

	public boolean isIdle() {
		return desktopService == null ? false : desktopService.isIdle();
	}

	public boolean isConnecting() {
		return desktopService == null ? false : desktopService.isConnecting();
	}

	public boolean isInService() {
		return desktopService == null ? false : desktopService.isInService();
	}

	public void acceptRequest() {
		if (desktopService != null) {
			desktopService.acceptRequest();
		}
	}

	public void rejectRequest() {
		if (desktopService != null) {
			desktopService.rejectRequest();
		}
	}

	public void pauseLocalDesktop() {
		if (desktopService != null) {
			desktopService.pauseLocalDesktop();
		}
	}

	public void resumeLocalDesktop() {
		if (desktopService != null) {
			desktopService.resumeLocalDesktop();
		}
	}

	public boolean localDesktopPaused() {
		return desktopService == null ? false : desktopService
				.localDesktopPaused();
	}

	/**
	 * 获取本地桌面质量级别
	 */
	public DesktopQualityLevel getLocalDesktopQuality() {
		// null when no service is set, as well as whatever the service returns.
		return desktopService == null ? null : desktopService
				.getLocalDesktopQuality();
	}

	/**
	 * 设置本地桌面质量级别
	 */
	public void setLocalDesktopQuality(DesktopQualityLevel qualityLevel) {
		if (desktopService != null) {
			desktopService.setLocalDesktopQuality(qualityLevel);
		}
	}

	/**
	 * 设置对方桌面质量级别
	 */
	public void setRemoteDesktopQuality(DesktopQualityLevel qualityLevel) {
		if (desktopService != null) {
			desktopService.setRemoteDesktopQuality(qualityLevel);
		}
	}

	/**
	 * 打开、关闭涂鸦
	 * @param grpahicEnable 是否开启涂鸦
	 */
	public void toggleGraffiti(final boolean grpahicEnable,
			final GraffitiOperationCallback cb) {
		if (desktopService != null) {
			// The enable flag and callback pass straight through; the result arrives through cb
			// from the service.
			desktopService.toggleGraffiti(grpahicEnable, cb);
		}
	}

	/**
	 * 设置涂鸦属性
	 */
	public void setGraffitiProperties(IGraffitiProperties properties) {
		if (desktopService != null) {
			desktopService.setGraffitiProperties(properties);
		}
	}

	/**
	 * 设置DesktopView
	 */
	public void setDesktopView(DesktopView desktopView) {
		if (desktopService != null) {
			desktopService.setDesktopView(desktopView);
		}
	}

	/**
	 * 发送按键事件
	 */
	public void keyEvent(KeyEventCode keyCode) {
		if (desktopService != null) {
			// Dropped silently when no service is set, so a key event sent before binding is lost.
			desktopService.keyEvent(keyCode);
		}
	}

	/**
	 * 设置请求桌面、涂鸦结果的回调
	 */
	public void setGraphicStatusCallback(GraphicStatusCallback cb) {
		// Has effect only after a service is bound, like the other setters here.
		if (desktopService != null) {
			desktopService.setGraphicStatusCallback(cb);
		}
	}

	/**
	 * Callbacks that do nothing, so the fan-out listener and callers override only what they need.
	 */
	public static class DefDesktopListener implements DesktopListener {

		@Override
		public void onRequestAuth(UserData caller, DesktopRequestMode requestMode) {

		}

		@Override
		public void onForceRequest(UserData caller, DesktopRequestMode requestMode) {

		}

		@Override
		public void onRespondTimeout() {

		}

		@Override
		public void onRequestSuccess(DesktopEventMode mode) {

		}

		@Override
		public void onRequestFailed(DesktopRequestFailed failed) {

		}

		@Override
		public void onExit() {

		}

		@Override
		public void onDisconnected() {

		}

	}

	/**
	 * Copies the list under the lock so the lock is not held while listener code runs, and
	 * listeners can unregister during dispatch. Returns null when the list is empty, and callers
	 * skip the loop in that case.
	 */
	private List<DesktopListener> copyDesktopListener() {
		List<DesktopListener> cloneLis = null;
		synchronized (listeners) {
			if (listeners.size() > 0) {
				// ArrayList.clone returns Object, hence the unchecked cast.
				cloneLis = (List<DesktopListener>) listeners.clone();
			}
			return cloneLis;
		}
	}

	/**
	 * Each dispatch calls listeners in registration order; if one throws, the later ones in that
	 * pass are not called.
	 */
	protected void onDesktopDisconnected() {
		List<DesktopListener> callbacks = copyDesktopListener();
		if (null != callbacks) {
			for (DesktopListener desktopListener : callbacks) {
				desktopListener.onDisconnected();
			}
		}
	}

	protected void onDesktopExit() {
		List<DesktopListener> callbacks = copyDesktopListener();
		if (null != callbacks) {
			for (DesktopListener desktopListener : callbacks) {
				desktopListener.onExit();
			}
		}
	}

	protected void onDesktopRequestFailed(DesktopRequestFailed failed) {
		List<DesktopListener> callbacks = copyDesktopListener();
		if (null != callbacks) {
			for (DesktopListener desktopListener : callbacks) {
				desktopListener.onRequestFailed(failed);
			}
		}
	}

	/**
	 * The event mode from the service is passed to each listener unchanged.
	 */
	protected void onDesktopRequestSuccess(DesktopEventMode mode) {
		List<DesktopListener> callbacks = copyDesktopListener();
		if (null != callbacks) {
			for (DesktopListener desktopListener : callbacks) {
				desktopListener.onRequestSuccess(mode);
			}
		}
	}

	protected void onDesktopRespondTimeout() {
		List<DesktopListener> callbacks = copyDesktopListener();
		if (null != callbacks) {
			for (DesktopListener desktopListener : callbacks) {
				desktopListener.onRespondTimeout();
			}
		}
	}

	protected void onDesktopForceRequest(UserData caller,
			DesktopRequestMode requestMode) {
		List<DesktopListener> callbacks = copyDesktopListener();
		if (null != callbacks) {
			for (DesktopListener desktopListener : callbacks) {
				desktopListener.onForceRequest(caller, requestMode);
			}
		}
	}

	/**
	 * The caller and request mode come from the service; answering the request is left to a
	 * listener through acceptRequest or rejectRequest.
	 */
	protected void onDesktopRequestAuth(UserData caller,
			DesktopRequestMode requestMode) {
		List<DesktopListener> callbacks = copyDesktopListener();
		if (null != callbacks) {
			for (DesktopListener desktopListener : callbacks) {
				desktopListener.onRequestAuth(caller, requestMode);
			}
		}
	}

}
