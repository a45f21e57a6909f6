/*
 * Moves int-array frames from a FrameSource to a FrameListener through a three-slot queue and a
 * background thread. start creates a fresh dispatcher thread, then gives the source a callback
 * that appends each non-null frame and drops the oldest when all three slots are full. The
 * dispatcher polls the queue and hands frames to the listener on its own thread. pause and resume
 * act on both the source and the dispatcher, stop ends the thread and clears queued frames, and
 * release also drops the source and listener.
 */
package com.zalnolio.framework.graphic.screenshot;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 帧获取器类
 */
class FrameCapturer {

    /**
     * 图像来源接口
     */
    private FrameSource source;

    /**
     * 帧监听器
     */
    private FrameListener listener;

    /**
     * 转发器
     */
    private FrameDispatcher dispatcher;

    /**
     * 状态
     */
    private State state;

    /**
     * 帧数缓存队列长度
     */
    private static final int FRAME_COUNT = 3;

    /**
     * 帧数据缓存队列
     */
    private BlockingQueue<int[]> frameQueue;

    /**
     * 获取器状态枚举
     */
    private enum State {
        IDLE, STATED
    }

    /**
     * 构造器
     *
     * @param source   帧数据源
     * @param listener 帧监听器
     */
    public FrameCapturer(FrameSource source, FrameListener listener) {
        // Capacity FRAME_COUNT (3) bounds how many frames wait when they arrive faster than they
        // are dispatched.
        this.frameQueue = new ArrayBlockingQueue<int[]>(FRAME_COUNT);
        this.source = source;
        this.listener = listener;
        this.state = State.IDLE;
    }

    /**
     * 帧获取启动接口
     *
     * @param width  屏幕宽
     * @param height 屏幕高
     */
    public void start(int width, int height) {
        // A new dispatcher is made on each start because a Thread can be started only once; the
        // queue itself is shared across runs.
        dispatcher = new FrameDispatcher(frameQueue);
        state = State.STATED;
        dispatcher.start();
        if (source != null) {
            source.startCapture(width, height, new FrameSource.FrameCallback() {
                public void onFrame(int[] frame) {
                    if (frame != null) {
                        // Drops the oldest frame so that add, which throws on a full queue, has a
                        // free slot; holding A, B, C, a new D leaves B, C, D.
                        if (frameQueue.size() == FRAME_COUNT) {
                            frameQueue.poll();
                        }
                        frameQueue.add(frame);
                    }
                }
            });
        }
    }

    /**
     * 帧获取停止接口
     *
     */
    public void stop() {
        // Nulling dispatcher after shutdown makes later pause and resume skip it until the next
        // start.
        state = State.IDLE;
        if (source != null) {
            source.stopCapture();
        }
        if (dispatcher != null && dispatcher.isAlive()) {
            dispatcher.shutdown();
        }
        dispatcher = null;
    }

    /**
     * 帧获取释放接口
     *
     */
    public void release() {
        // stop runs first, while source is still set, so the source is told to stop capturing
        // before the reference is dropped.
        stop();
        listener = null;
        source = null;
    }

    /**
     * 帧数据获取暂停接口
     *
     */
    public void pause() {
        if (source != null) {
            source.pause();
        }
        if (dispatcher != null) {
            dispatcher.pause();
        }
    }

    /**
     * 帧数据获取恢复接口
     *
     */
    public void resume() {
        if (source != null) {
            source.resume();
        }
        if (dispatcher != null) {
            dispatcher.resumeDispatch();
        }
    }

    /**
     * 获取帧数接口
     *
     * @return 获取帧数
     */
    public int getFrameCount() {
        return source != null ? source.getFrameCount() : 0;
    }

    /**
     * 分发帧数据处理函数
     *
     * @param frame
     */
    private void dispatchFrame(int[] frame) {
        // Runs on the dispatcher thread; once release nulls listener, frames still taken from the
        // queue are discarded.
        if (listener != null) {
            listener.onFrame(frame);
        }
    }


    /**
     * 帧获取监听器
     */
    public interface FrameListener {

        /**
         * 获取到帧数据后将帧数据回调监听器
         *
         * @param frame 帧数据
         */
        void onFrame(int[] frame);
    }

    /**
     * 帧数据转发器类
     */
    private class FrameDispatcher extends Thread {

        /**
         * 帧数转发队列
         */
        private BlockingQueue<int[]> frames;

        /**
         * 是否停止转发标志位
         */
        private volatile boolean mStop = false;

        /**
         * 暂停标志位
         */
        private volatile boolean paused = false;

        /**
         * 构造含参数的转发器类
         *
         * @param frames
         */
        public FrameDispatcher(BlockingQueue<int[]> frames) {
            this.frames = frames;
        }

        /**
         * 停止转发
         */
        public void shutdown() {
            // mStop is checked at the top of each loop pass, so a frame already polled is still
            // delivered; clearing drops frames not yet taken.
            mStop = true;
            frames.clear();
        }

        /**
         * 暂停转发
         */
        public void pause() {
            paused = true;
        }

        /**
         * 恢复转发
         */
        public void resumeDispatch() {
            paused = false;
        }

        /**
         * 将图像源获取到的帧数据转发
         *
         * @see Runnable#run()
         */
        @Override
        public void run() {
            // While paused it rechecks every 100 ms without taking frames, so they stay queued
            // with the oldest dropped beyond three; on an empty queue it rechecks every 10 ms. An
            // interrupt is only printed and the loop goes on, so mStop is what ends it.
            while (!mStop) {
                if (paused) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                if (frames.isEmpty()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                int[] frame = frames.poll();
                dispatchFrame(frame);
            }
        }
    }
}
