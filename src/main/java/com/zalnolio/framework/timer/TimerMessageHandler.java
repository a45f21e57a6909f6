/*
 * Schedules Android Message objects on a java.util.Timer, keyed by their what value, so at most
 * one message per what is pending. Scheduling another message with the same what cancels the
 * earlier one. When a task fires, it removes itself from the map under the handler's lock and
 * stops the shared timer once nothing is pending. It then passes the message to the overridable
 * handleMessage on the timer thread and recycles it. postDelayed is separate: each call uses its
 * own one-shot Timer and is not tracked by the map.
 */
package com.zalnolio.framework.timer;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimerMessageHandler {

    public interface OnTimerFinishListener {
        void onTimerFinish(Message msg);
    }

    /**
     * Keeps its message so that the firing code can compare it by identity against the task
     * currently mapped for the same what.
     */
    class MessageTask extends TimerTask {
        private Message message;
        private OnTimerFinishListener listener;

        public MessageTask(Message msg, OnTimerFinishListener l) {
            message = msg;
            listener = l;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onTimerFinish(message);
            }
        }

    }

    /**
     * Maps each what to its single pending task; the lock on this handler guards this map together
     * with timer.
     */
    private HashMap<Integer, MessageTask> pendingTasks = new HashMap<Integer, MessageTask>();
    /**
     * Created lazily and discarded once no task is pending, because a cancelled java.util.Timer
     * rejects any new schedule call.
     */
    private Timer timer;

    private void Logd(String message) {
    }

    /**
     * 延迟指定的时间才执行SendEmptyMessage
     */
    public synchronized void sendEmptyMessageDelayed(int what, long delayTime) {

        // For example, sendEmptyMessageDelayed(3, 500) fires a pooled Message with what 3 about
        // 500 ms later, unless another what-3 message is scheduled first.
        Message msg = Message.obtain();
        msg.what = what;
        scheduleMessage(msg, delayTime);
    }

    /**
     * 延迟指定的时间才执行sendMessage
     */
    public synchronized void sendDelayed(Message msg, long delayTime) {
        // A null message is ignored without error.
        if (msg != null) {
            scheduleMessage(msg, delayTime);
        }

    }

    /**
     * 不延迟执行sendMessage
     */
    public synchronized void deliver(Message msg) {
        if (msg != null) {
            scheduleMessage(msg, 0);
        }

    }

    /**
     * 移除指定类型的消息
     */
    public synchronized void removeMessages(int what) {
        Logd("removeMessages, what = " + what);
        // A what with no pending task is a no-op; otherwise the task is cancelled and the timer is
        // dropped if the map is now empty.
        if (pendingTasks.containsKey(what)) {
            MessageTask task = pendingTasks.remove(what);
            if (task != null) {
                task.cancel();
                cancelTimerIfIdle();
            }
        }
    }

    /**
     * 移除全部消息
     */
    public synchronized void removeAll() {

        Logd("removeAll");
        // Cancelled tasks never reach handleMessage.
        for (Map.Entry<Integer, MessageTask> task : pendingTasks.entrySet()) {
            task.getValue().cancel();
        }
        pendingTasks.clear();

        // Nulling the timer makes the next scheduleMessage start a fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * @return 是否存在指定what的消息
     */
    public synchronized boolean hasMessages(int what) {
        return pendingTasks.containsKey(what);
    }
    
    /**
     * 异步定时调用函数
     * @param task 业务回调
     * @param delayTime long 延迟时间 ,*毫秒
     */
    public void postDelayed(final Runnable task,long delayTime){
    	// Each call gets its own Timer thread, which the task cancels from inside run before
    	// invoking the runnable, so that thread ends after this single task.
    	final Timer delayTimer = new Timer();
    	delayTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				if(delayTimer != null){
					delayTimer.cancel();
				}
				if (task != null) {
					task.run();				
				}
			}
    	}, delayTime);    	
    }
    

    private void scheduleMessage(Message msg, long delayTime) {

        Logd("msg==" + msg.what + ", delayTime = " + delayTime);
        Logd("tasks.size==" + pendingTasks.size());
        // The newest message replaces the old one rather than queueing behind it, so only the
        // latest delay counts.
        if (pendingTasks.containsKey(msg.what)) {
            MessageTask oldTask = pendingTasks.get(msg.what);
            oldTask.cancel();
            pendingTasks.remove(msg.what);
        }

        MessageTask task = new MessageTask(msg, new OnTimerFinishListener() {

            @Override
            public void onTimerFinish(Message msg) {
                Logd("onTimerFinish==" + (msg == null ? null : msg.what));
                // Locks the handler because this code runs on the timer thread while the public
                // methods may be called from other threads.
                synchronized (TimerMessageHandler.this) {
                    // Skips a message that was replaced or removed after it started to fire.
                    MessageTask current = pendingTasks.get(msg.what);
                    if (current == null || current.message != msg) {
                        return;
                    }
                    // The entry is removed before handleMessage runs, so hasMessages(what) is
                    // false during handling and handleMessage can reschedule the same what.
                    pendingTasks.remove(msg.what);
                    if (timer == null) {
                        return;
                    }
                    cancelTimerIfIdle();
                }
                // handleMessage runs outside the lock, so it may call back into this handler. The
                // message is recycled right after, so handlers must not keep it.
                if (msg != null) {
                    handleMessage(msg);
                    msg.recycle();
                }

            }
        });
        pendingTasks.put(msg.what, task);

        // Starts a new Timer after cancelTimerIfIdle or removeAll has discarded the previous one.
        if (timer == null) {
            timer = new Timer();
        }
        Logd("schedule.task");
        timer.schedule(task, delayTime);
    }

    /**
     * Only builds the message; nothing fires until it is passed to sendDelayed or deliver.
     */
    public Message obtainMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }

    /**
     * Empty hook called on the timer thread after a message fires; subclasses override it to act
     * on the message.
     */
    public void handleMessage(Message msg) {

    }

    /**
     * Callers hold the lock and a non-null timer. The timer thread is ended only when no task
     * remains.
     */
    private void cancelTimerIfIdle() {
        if (pendingTasks.size() <= 0) {
            timer.cancel();
            timer = null;
        }
    }

}
