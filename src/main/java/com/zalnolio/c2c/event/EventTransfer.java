/*
 * Delivers event objects to callbacks registered under the event's class name, always invoking
 * them on the Android main thread. register and unRegister edit a shared map from class name to
 * callback list. postEvent queues a task on a main-looper Handler that, when it runs, copies the
 * list for the posted object's runtime class and calls each callback. Every map access holds the
 * EventTransfer.class lock, and clearEvents drops queued posts and all registrations.
 */
package com.zalnolio.c2c.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 事件传递.
 */
public class EventTransfer {

	/**
	 * 事件.
	 */
	public static interface Event<T> {

		public void onEvent(T t);
	}

	private static EventTransfer mEventTransfer = null;

	private Handler mHander = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

		}
	};

	private EventTransfer() {
	}

	private HashMap<String, ArrayList<Event>> mEvents = new HashMap<String, ArrayList<Event>>();

	/**
	 * Lazily creates the single instance, checking again under the class lock so that concurrent
	 * first calls build only one.
	 */
	public static EventTransfer getDefultTransfer() {

		if (mEventTransfer == null) {
			synchronized (EventTransfer.class) {
				if (mEventTransfer == null) {
					mEventTransfer = new EventTransfer();
				}
			}
		}

		return mEventTransfer;
	}

	/**
	 * Callbacks are keyed by class name, and a callback already in the list is not added twice.
	 */
	public <T> void register(Class<T> t, Event<T> mCallback) {
		synchronized (EventTransfer.class) {
			if (mEvents.containsKey(t.getName())) {
				ArrayList<Event> eventList = mEvents.get(t.getName());
				if (!eventList.contains(mCallback)) {
					eventList.add(mCallback);
				}
			} else {
				ArrayList<Event> eventList = new ArrayList<Event>();
				eventList.add(mCallback);
				mEvents.put(t.getName(), eventList);
			}
		}
	}

	public <T> void unRegister(Class<T> t, Event<T> mCallback) {
		synchronized (EventTransfer.class) {
			if (mEvents.containsKey(t.getName())) {
				ArrayList<Event> eventList = mEvents.get(t.getName());
				if (eventList != null && eventList.size() > 0) {
					if (eventList.contains(mCallback)) {
						eventList.remove(mCallback);
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T> void postEvent(final T t) {
		synchronized (EventTransfer.class) {
			mHander.post(new Runnable() {

				@Override
				public void run() {
					ArrayList<Event> eventList;
					// The lookup uses the exact runtime class name at dispatch time, so posting a
					// subclass skips superclass listeners. Copying the list lets callbacks
					// register or unregister without disturbing this loop.
					synchronized (EventTransfer.class) {
						ArrayList<Event> registered = mEvents
								.get(t.getClass().getName());
						eventList = registered == null ? null
								: new ArrayList<Event>(registered);
					}
					if (eventList != null) {
						for (Event<T> event : eventList) {
							event.onEvent(t);
						}
					}
				}
			});

		}
	}

	public void clearEvents() {
		synchronized (EventTransfer.class) {
			if (mHander != null) {
				mHander.removeCallbacksAndMessages(null);
			}
			for (Map.Entry<String, ArrayList<Event>> e : mEvents.entrySet()) {
				e.getValue().clear();
			}
			mEvents.clear();
		}
	}
}
