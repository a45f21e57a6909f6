/*
 * Names the three PC mouse buttons: left, right and middle.
 */
package com.zalnolio.framework.graphic.constants;

/** PC鼠标按钮定义 */
public enum MouseButton {

    PC_LEFT, PC_RIGHT, PC_MIDDLE;

}
