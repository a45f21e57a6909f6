/*
 * Runs a background thread that reads SignalData from a channel and hands each item to a callback.
 * Any exception during a read or a callback stops the loop and reports onDisconnected once. close
 * sets the thread's stop flag and drops the channel and callback. The thread checks the flag only
 * between iterations, so a receive that is blocking finishes or fails first.
 */
package com.zalnolio.framework.signal.connector;

import com.zalnolio.framework.signal.channel.SignalChannel;
import com.zalnolio.framework.signal.channel.SignalData;
import com.zalnolio.framework.utils.LogUtil;

import java.io.IOException;

class SignalReceiver {
    /**
     * Volatile so the receive thread sees the null that close writes.
     */
    private volatile SignalChannel channel;
    private ReceiveThread receiveThread;
    private volatile ReceiverCallback callback;

    /**
     * @param channel channel
     */
    public SignalReceiver(SignalChannel channel) {
        this.channel = channel;
    }

    /**
     * @param callback callback
     */
    public void setCallback(ReceiverCallback callback) {
        if (this.callback != callback) {
            this.callback = callback;
        }
    }

    /**
     * Each call creates and starts a new ReceiveThread; set the callback first, since nothing is
     * read while it is null.
     */
    public synchronized void start() {
        startReceiveThread();
    }

    private void Logd(String msg) {
        LogUtil.D("[Signal Receiver]" + msg);
    }

    /**
     * The stop flag is set before the channel and callback are cleared, so a thread that wakes
     * afterwards ends its loop.
     */
    public synchronized void close() {
        Logd("receiver closed");
        stopReceiveThread();
        this.channel = null;
        setCallback(null);
    }

    private void startReceiveThread() {
        receiveThread = new ReceiveThread();
        receiveThread.start();
    }

    private void stopReceiveThread() {
        // Only a live thread is flagged, but the reference is dropped in every case.
        if (receiveThread != null && receiveThread.isAlive()) {
            if (!receiveThread.isStopRequested()) {
                receiveThread.requestStop();
            }
        }
        receiveThread = null;
    }

    /**
     * Reads data from the channel until stopped or an error occurs.
     */
    private class ReceiveThread extends Thread {
        /*
         * When set to true, the thread quits.
         */
        protected volatile boolean stopRequested = false;

        /*
         * Asks this thread to stop working.
         */
        public void requestStop() {
            stopRequested = true;
        }

        /*
         * @return if this thread has been requested to stop.
         */
        public boolean isStopRequested() {
            return stopRequested;
        }

        /**
         * Reads only when a connected channel and a callback are both present; otherwise it
         * returns at once and run loops straight back.
         */
        private void receiveOnce() throws IOException {
            if (channel != null && channel.isConnected()) {
                if (callback != null) {
                    SignalData data = channel.receiveData();
                    callback.onRelayData(data);
                }
            }
        }

        @Override
        public void run() {
            while (!stopRequested) {
                try {
                    receiveOnce();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stop is requested before the callback, so the loop ends after this
                    // single disconnect report.
                    requestStop();
                    if (callback != null) {
                        callback.onDisconnected();
                    }
                }
            }
        }
    }

    public interface ReceiverCallback {

        public void onRelayData(SignalData data);

        public void onDisconnected();

    }

}
