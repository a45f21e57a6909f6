/*
 * Capture support levels, each carrying an integer code: 0, 1 or 2.
 */
package com.zalnolio.framework.graphic.constants;

public enum ShotSupportType {

    UN_SUPPORT(0), APP(1), SERVICE(2);

    int value;

    ShotSupportType(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
