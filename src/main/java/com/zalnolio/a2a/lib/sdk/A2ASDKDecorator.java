/*
 * Wraps the A2ASDK singleton in a process-wide singleton of its own. init, version, app guid, stop
 * and isStart go straight to the SDK, but start passes in an internal callback. When that callback
 * reports success, it hands the voip, desktop, add-on and relay services the SDK then exposes to
 * per-service decorators, which are created on first use, and only after that notifies the caller.
 * The decorators can therefore be fetched before start, but they forward nothing until this
 * binding has happened. release frees the SDK first and then each decorator that has been created.
 */
package com.zalnolio.a2a.lib.sdk;

import android.content.Context;

import com.zalnolio.a2a.sdk.A2ASDK;
import com.zalnolio.a2a.sdk.base.StartCallback;

/**
 * COPY 内容，用于做各种自定义封装
 *
 */
public class A2ASDKDecorator {
	
	private static A2ASDKDecorator instance;
	private VoipServiceDecorator voipDecorator;
	private DesktopServiceDecorator desktopDecorator;
	private AddOnServiceDecorator addOnDecorator;
	private RelayServiceDecorator relayDecorator;

	protected A2ASDKDecorator() {
		
	}
	
	public static A2ASDKDecorator getInstance() {
		// Double-checked creation: the unlocked test avoids the lock once the instance exists, and
		// the locked test keeps two threads that both saw null from building two instances.
		if(instance == null) {
			synchronized (A2ASDKDecorator.class) {
				if(instance == null ){
					instance = new A2ASDKDecorator();
				}
			}
		}
		return instance;
	}
	
	public void init(Context context, String appId, String appKey, String accountKey, boolean keepOnLine){
		// Same as the six-argument form with mainUrl passed as null.
		init(context, appId, appKey, accountKey, null, keepOnLine);
	}
	
	public void init(Context context, String appId, String appKey, String accountKey, String mainUrl, boolean keepOnLine){
		A2ASDK.getInstance().init(context, appId, appKey, accountKey, mainUrl, keepOnLine);
	}
	
	public String getSdkVersion(){
		return A2ASDK.getInstance().getSdkVersion();
	}
	
	public String getAppGuid(){
		return A2ASDK.getInstance().getAppGuid();
	}
	
	/**
	 * 开启SDK，成功后绑定各服务
	 */
	public void start(String localUserId, String localUserName, 
			final StartCallback cb){
		A2ASDK.getInstance().start(localUserId,  localUserName, new DefStartCallback(){

			@Override
			public void onSuccess() {
				// The getters reuse any decorator already created, so listeners registered on a
				// decorator stay in place while its underlying service is replaced on each
				// successful start.
				getVoipService().setVoipService(A2ASDK.getInstance().getVoipService());
				getDesktopService().setDesktopService(A2ASDK.getInstance().getDesktopService());
				getAddOnService().setAddOnService(A2ASDK.getInstance().getAddOnService());
				getRelayService().setRelayService(A2ASDK.getInstance().getRelayService());
				// The caller's callback is optional; a null cb is skipped for every event.
				if(cb != null)
					cb.onSuccess();
			}

			@Override
			public void onFailed() {
				if(cb != null)
					cb.onFailed();
			}

			@Override
			public void onDisconnected() {
				if(cb != null)
					cb.onDisconnected();
			}

			@Override
			public void onAlreadyStart() {
				if(cb != null)
					cb.onAlreadyStart();
			}
			
		});
	}
	
	public void stop() {
		A2ASDK.getInstance().stop();
	}
	
	/**
	 * 释放SDK及各服务
	 */
	public void release() {
		A2ASDK.getInstance().release();
		// The add-on decorator is stopped rather than released, and the fields keep their
		// decorators, so the getters return the same instances afterwards.
		if(voipDecorator != null)
			voipDecorator.release();
		if(desktopDecorator != null)
			desktopDecorator.release();
		if(addOnDecorator != null)
			addOnDecorator.stop();
		if(relayDecorator != null)
			relayDecorator.release();
	}
	
	public boolean isStart() {
		return A2ASDK.getInstance().isStart();
	}
	
	/**
	 * Created on the first call and reused after that; start binds its service into this same
	 * instance.
	 */
	public VoipServiceDecorator getVoipService(){
		if(voipDecorator == null) {
			voipDecorator = new VoipServiceDecorator();
		}
		return voipDecorator;
	}
	
	public DesktopServiceDecorator getDesktopService() {
		if(desktopDecorator == null){
			desktopDecorator = new DesktopServiceDecorator();
		}
		return desktopDecorator;
	}
	
	public AddOnServiceDecorator getAddOnService() {
		if(addOnDecorator == null){
			addOnDecorator = new AddOnServiceDecorator();
		}
		return addOnDecorator;
	}
	
	public RelayServiceDecorator getRelayService(){
		if(relayDecorator == null){
			relayDecorator = new RelayServiceDecorator();
		}
		return relayDecorator;
	}
	
	/**
	 * Callbacks that do nothing, so an anonymous subclass overrides only the events it needs.
	 */
	public class DefStartCallback implements StartCallback {

		@Override
		public void onSuccess() {
			
		}

		@Override
		public void onFailed() {
			
		}

		@Override
		public void onDisconnected() {
			
		}

		@Override
		public void onAlreadyStart() {
			
		}
		
	}

}
