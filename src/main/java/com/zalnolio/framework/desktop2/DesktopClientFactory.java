package com.zalnolio.framework.desktop2;

/**
 * DesktopClient 创建工厂类。
 */
public class DesktopClientFactory {

    /**
     * 创建桌面对接器。
     * @param name 命名。
     * @return 客户端实例。
     */
    public static DesktopClient create(String name) {
        // Each call builds a new DesktopClientImpl, so no instance is shared between callers.
        return new DesktopClientImpl(name);
    }

}
