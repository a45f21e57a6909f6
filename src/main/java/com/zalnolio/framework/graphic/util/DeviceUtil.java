/*
 * Reads device information: getManufacturer returns Build.MANUFACTURER, or the literal text "null"
 * when that value is null or empty.
 */
package com.zalnolio.framework.graphic.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * 
 * 获取设备信息
 * 
 */
public class DeviceUtil {

    /**
     * 返回手机厂商
     * 
     * @return manufacturer
     */
    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return NULL_STR;
        }
        return manufacturer;
    }

    private static final String NULL_STR = "null";

}
