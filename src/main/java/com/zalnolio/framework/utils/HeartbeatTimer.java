/*
 * Runs a repeating tick on a java.util.Timer background thread and hands each tick to an optional
 * listener. start() first stops any earlier timer through cancel(), then schedules a new
 * ScheduleTask with the stored delay and period. The task reads the listener field on every tick,
 * so the listener can be set or replaced while the timer runs.
 */
package com.zalnolio.framework.utils;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatTimer {

	public interface TickListener {
		public void onTick();
	}

	private Timer timer;
	private TickListener listener;
	private TimerTask task;

	/** 定时间隔 */
	private long period = 0;
	private long delay = 0;

	public HeartbeatTimer(long delay, long period) {
		this.delay = delay;
		this.period = period;
	}

	public void setTickListener(TickListener listener) {
		if (this.listener != listener) {
			this.listener = listener;
		}
	}

	public void start() {
		// A cancelled Timer cannot be scheduled again, so every start stops the old timer and task
		// and then builds new ones.
		cancel();
		timer = new Timer();
		task = new ScheduleTask();
		// With a period, Timer.schedule runs in fixed-delay mode. It throws
		// IllegalArgumentException if the period is zero or less, or if the delay is negative.
		timer.schedule(task,delay, period);
	}
	
	public void cancel(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(task != null){
			task.cancel();
			task = null;
		}
	}

	private class ScheduleTask extends TimerTask {

		@Override
		public void run() {
			if (listener != null) {
				listener.onTick();
			}
		}

	}

}
