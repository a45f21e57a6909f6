package com.zalnolio.framework.call2.worker;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * One thread that runs queued tasks in order until requestStop.
 */
public class WorkerThread extends Thread {

	private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
	private volatile boolean stopped;

	public void startLoop() {
		start();
	}

	public void execute(Runnable task) {
		if (!stopped) {
			tasks.offer(task);
		}
	}

	public void requestStop() {
		stopped = true;
		interrupt();
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				tasks.take().run();
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
