/*
 * Contract for a screenshot source: size, lifecycle controls, a frame counter, and callbacks for
 * pixels and shot type.
 */
package com.zalnolio.framework.graphic.screenshot;

public interface Screenshot {

    interface Callback {

        void onPixels(int[] pixels);

        void onShotType(ShotType type);
    }

    void setSize(int width, int height);

    void pause();

    void resume();

    void stop();

    void release();

    int getFrameCount();
}
