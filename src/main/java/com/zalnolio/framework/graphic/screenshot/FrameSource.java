package com.zalnolio.framework.graphic.screenshot;

/**
 * 图像帧数据源接口
 */
public interface FrameSource {

    /**
     * 获取图像帧数据
     *
     * @param width    图像捕获期望的宽度
     * @param height   图像捕获期望的高度
     * @param callback 图像捕获得到帧数据的回调接口
     */
    void startCapture(int width, int height, FrameCallback callback);

    /**
     * 停止图像帧数据的捕获
     */
    void stopCapture();

    /**
     * 恢复图像帧数据的捕获
     */
    void resume();

    /**
     * 暂停图像帧数据的捕获
     */
    void pause();

    /**
     * 帧个数
     *
     * @return 目前获取到的位图帧数据
     */
    int getFrameCount();

    /**
     * 图像帧数据的获取回调
     */
    interface FrameCallback {

        /**
         * 当获取到帧数据后的回调
         *
         * @param frame 帧数据
         */
        void onFrame(int[] frame);
    }
}
