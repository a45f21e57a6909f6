package com.zalnolio.framework.desktop;

/**
 * Picture quality of a shared desktop.
 */
public enum DesktopMode {
    LOW, STANDARD, HIGH
}
