/*
 * Logs debug and error messages with the subclass's getTag() text prepended directly, with no
 * separator added.
 */
package com.zalnolio.framework.graphic.base;

import com.zalnolio.framework.utils.LogUtil;

/** 所有日志加上指定前缀的Logger */
public abstract class PrefixedLogger {

    public abstract String getTag();

    public void Logd(String msg) {
        LogUtil.D(getTag() + msg);
    }

    public void Loge(String msg) {
        LogUtil.E(getTag() + msg);
    }

}
