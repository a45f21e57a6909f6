/*
 * Screen orientations in 90-degree steps, each carrying an integer code from 0 to 3.
 */
package com.zalnolio.framework.graphic.constants;

/** 屏幕方向定义 */
public enum ScreenRotation {

    ROTATE_0(0), ROTATE_90(1), ROTATE_180(2), ROTATE_270(3);

    int value;

    ScreenRotation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
