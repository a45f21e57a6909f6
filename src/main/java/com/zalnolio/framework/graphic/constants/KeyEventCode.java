package com.zalnolio.framework.graphic.constants;

import android.view.KeyEvent;

/**
 * The device keys a remote helper can press, with the Android key code each one sends.
 */
public enum KeyEventCode {
    KEY_BACK(KeyEvent.KEYCODE_BACK),
    KEY_HOME(KeyEvent.KEYCODE_HOME),
    KEY_MENU(KeyEvent.KEYCODE_MENU),
    KEY_POWER(KeyEvent.KEYCODE_POWER),
    KEY_VOLUME_UP(KeyEvent.KEYCODE_VOLUME_UP),
    KEY_VOLUME_DOWN(KeyEvent.KEYCODE_VOLUME_DOWN);

    private final int code;

    KeyEventCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
