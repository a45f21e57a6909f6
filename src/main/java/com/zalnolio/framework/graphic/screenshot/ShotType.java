/*
 * Capture paths with integer codes; OTHER_SHOT uses 99, the others 0 through 3.
 */
package com.zalnolio.framework.graphic.screenshot;

public enum ShotType {

    OTHER_SHOT(99),
    APP_SHOT(0),
    SERVICE_SHOT(1),
    FIVESS_SHOT(2),
    FIVE_APP_SS_SHOT(3);

    int value;

    ShotType(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
