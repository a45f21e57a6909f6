package com.zalnolio.a2a.sdk;

import android.content.Context;

import com.zalnolio.a2a.sdk.session.Session;
import com.zalnolio.a2a.sdk.session.SessionFactory;
import com.zalnolio.a2a.sdk.base.AddOnService;
import com.zalnolio.a2a.sdk.base.CameraService;
import com.zalnolio.a2a.sdk.base.DesktopService;
import com.zalnolio.a2a.sdk.base.RelayService;
import com.zalnolio.a2a.sdk.base.Releasable;
import com.zalnolio.a2a.sdk.base.StartCallback;
import com.zalnolio.a2a.sdk.base.VoipService;

/**
 * Single entry point that forwards to one Session. Every method does nothing, or returns null or
 * false, until init has created that session.
 */
public class A2ASDK {
	private static A2ASDK instance;
	private Session impl;

	/**
	 * Constructs a new empty {@code A2ASDK}.
	 */
	protected A2ASDK() {
	}

	/**
	 * Gets the singleton instance of A2ASDK.
	 * 
	 * @return the single instance of A2ASDK.
	 */
	public static A2ASDK getInstance() {
		// The second check inside the lock keeps two threads that both passed the first check from
		// creating two instances.
		if (A2ASDK.instance == null) {
			synchronized (A2ASDK.class) {
				if (A2ASDK.instance == null) {
					A2ASDK.instance = new A2ASDK();
				}
			}
		}
		return A2ASDK.instance;
	}

	/**
	 * Initializes the SDK.
	 * 
	 * @param context
	 *            the application context.
	 * @param appId
	 *            the application id.
	 * @param appKey
	 *            the application key.
	 * @param accountId
	 *            the account id.
	 * @param debug
	 *            debug mode.
	 */
	public void init(Context context, String appId, String appKey,
			String accountId, boolean debug) {
		// Same as the full init, with no additional configuration data.
		init(context, appId, appKey, accountId, null, debug);
	}

	/**
	 * Initializes the SDK.
	 * 
	 * @param context
	 *            the application context.
	 * @param appId
	 *            the application id.
	 * @param appKey
	 *            the application key.
	 * @param accountId
	 *            the account id.
	 * @param gubuiData
	 *            additional configuration data, or null.
	 * @param debug
	 *            debug mode.
	 */
	public void init(Context context, String appId, String appKey,
			String accountId, String gubuiData, boolean debug) {
		// The session is created once and reused. A later init re-initialises the same session
		// instead of replacing it.
		if (this.impl == null) {
			this.impl = SessionFactory.create();
		}
		this.impl.init(context, appId, appKey, accountId, gubuiData, debug);
	}

	/**
	 * @return the sdk version
	 */
	public String getSdkVersion() {
		return this.impl != null ? this.impl.getSdkVersion() : null;
	}

	public String getAppGuid() {
		return this.impl != null ? this.impl.getAppGuid() : null;		
	}

	/**
	 * Starts the SDK session.
	 * 
	 * @param accountKey
	 *            the account key
	 * @param deviceId
	 *            the device id.
	 * @param callback
	 *            the start callback interface.
	 */
	public void start(String accountKey, String deviceId, StartCallback callback) {
		if (this.impl != null) {
			this.impl.start(accountKey, deviceId, callback);
		}
	}

	/**
	 * Stops the SDK session.
	 */
	public void stop() {
		if (this.impl != null) {
			// Always passes true; the other variant of Session.stop is not reachable through this
			// class.
			this.impl.stop(true);
		}
	}

	/**
	 * Releases the resources of the SDK.
	 */
	public void release() {
		if (this.impl != null) {
			// impl is not cleared, so later calls still reach the released session and init will
			// not create a new one.
			this.impl.release();
		}
	}

	/**
	 * @return whether the SDK is started.
	 */
	public boolean isStart() {
		return this.impl != null ? this.impl.isStart() : false;
	}

	/**
	 * Gets the instance of push service.
	 * 
	 * @return the instance of push service.
	 */
	public Releasable getPushService() {
		// Services are looked up by name and cast. The name must match what the session registers,
		// and an object of another type throws ClassCastException here.
		return this.impl != null ? (Releasable) this.impl
				.getService("push-service") : null;
	}

	/**
	 * Gets the instance of voip service.
	 * 
	 * @return the instance of voip service.
	 */
	public VoipService getVoipService() {
		return this.impl != null ? (VoipService) this.impl
				.getService("voip-service") : null;
	}

	/**
	 * Gets the instance of camera service.
	 * 
	 * @return the instance of camera service.
	 */
	public CameraService getCameraService() {
		return this.impl != null ? (CameraService) this.impl
				.getService("camera-service") : null;
	}

	/**
	 * Gets the instance of desktop service.
	 * 
	 * @return the instance of desktop service.
	 */
	public DesktopService getDesktopService() {
		return this.impl != null ? (DesktopService) this.impl
				.getService("desktop-service") : null;
	}

	/**
	 * Gets the instance of addon service.
	 * 
	 * @return the instance of addon service.
	 */
	public AddOnService getAddOnService() {
		return this.impl != null ? (AddOnService) this.impl
				.getService("addon-service") : null;
	}
	
	public RelayService getRelayService() {
		return this.impl != null ? (RelayService) this.impl.getService("relay-service") : null;
	}
}
