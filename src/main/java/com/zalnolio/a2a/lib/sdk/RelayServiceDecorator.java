/*
 * Sends custom string data through a RelayService and passes the service's three events on to
 * registered RelayListener objects. setRelayService gives the service one internal listener, which
 * calls the protected dispatch methods, and each of those iterates a copy of the listener list
 * taken under its lock. Sends are dropped while no service is set.
 */
package com.zalnolio.a2a.lib.sdk;

import android.util.Log;

import com.zalnolio.a2a.sdk.base.RelayService;
import com.zalnolio.a2a.sdk.base.RelayService.RelayListener;

import java.util.ArrayList;
import java.util.List;

public class RelayServiceDecorator {
	private RelayService relayService;
	/**
	 * Guarded by its own monitor for add, remove and copy.
	 */
	private ArrayList<RelayListener> listeners = new ArrayList<RelayService.RelayListener>(); 
	public void setRelayService(RelayService service){
		this.relayService = service;
		// Expects a non-null service, since the listener is attached right away.
		relayService.setRelayListener(new DefRelayListener() {

			@Override
			public void onReceiveCustomData(String customData) {
				receiveCustomData(customData);
			}

			@Override
			public void onSendCustomDataTimeout(String customData) {
				sendCustomDataTimeout(customData);
			}

			@Override
			public void onUserOffline() {
				userOffline();
			}
			
		});
	}
	
	public void registerRelayListener(RelayListener listener){
		synchronized (listeners) {
			listeners.add(listener);
        }
	}
	
	public void unRegisterRelayListener(RelayListener listener){
		synchronized (listeners) {
			listeners.remove(listener);
        }
	}
	
	public void sendRelayCustomData(String toId, String json){
		// Logs only the target id, never the json payload, and logs even when no service is set.
		Log.d("RelayDecorator", "toId = " + toId);
		if(relayService != null)
			relayService.sendRelayCustomData(toId, json);
	}
	
	public void release(){
		// Registered listeners are kept; they receive events from a service set later.
		if(relayService != null)
			relayService.release();
	}
	
	public static class DefRelayListener implements RelayListener{

		@Override
		public void onReceiveCustomData(String s) {
			
		}

		@Override
		public void onSendCustomDataTimeout(String s) {
			
		}

		@Override
		public void onUserOffline() {
			
		}
		
	}
	
	/**
	 * Copies under the lock so listeners run without it held; null when the list is empty, so
	 * dispatch skips.
	 */
	private List<RelayListener> copyPassListener() {
		List<RelayListener> cloneLis = null;
		synchronized (listeners) {
			if (listeners.size() > 0) {
				cloneLis = (List<RelayListener>) listeners.clone();
			}
			return cloneLis;
		}
	}

	protected void receiveCustomData(String customData) {
		List<RelayListener> callbacks = copyPassListener();
		if (null != callbacks) {
			for (RelayListener relayListener : callbacks) {
				// The same string is given to each listener in registration order.
				relayListener.onReceiveCustomData(customData);
			}
		}
	}

	protected void sendCustomDataTimeout(String customData) {
		List<RelayListener> callbacks = copyPassListener();
		if (null != callbacks) {
			for (RelayListener relayListener : callbacks) {
				relayListener.onSendCustomDataTimeout(customData);
			}
		}
	}

	protected void userOffline() {
		List<RelayListener> callbacks = copyPassListener();
		if (null != callbacks) {
			for (RelayListener relayListener : callbacks) {
				relayListener.onUserOffline();
			}
		}
	}
}
