/*
 * Filters Android log calls by one minimum level held in a static field for the whole process.
 * Each I/D/E/V/W method compares the ordinal of its own level with the ordinal of the configured
 * level. It calls the matching android.util.Log method only when its own ordinal is not lower. The
 * two-argument forms use the caller's tag in place of the fixed default tag.
 */
package com.zalnolio.framework.utils;

import android.util.Log;

public final class LogUtil {
    private final static String defaultTag = "Zalnolio";
    /**
     * Starts at ALL, the first constant, so every level prints until setLevel raises the
     * threshold.
     */
    private static LogLevel level = LogLevel.ALL;

    /**
     * 隐藏的默认构造器
     */
    private LogUtil() {

    }

    /**
     * 设置打印日志等级，低于该等级的log将不会被打印
     */
    public static void setLevel(LogLevel level) {
        LogUtil.level = level;
    }


    /**
     * 打印INFO等级日志
     */
    public static void I(String msg) {
        // Ordinals follow declaration order, from ALL at 0 up to ERROR at 5. After setLevel(WARN),
        // which has ordinal 4, this INFO check is 3 >= 4, which fails, so nothing prints here
        // while W and E still print.
        if (LogLevel.INFO.ordinal() >= level.ordinal()) {
            Log.i(defaultTag, msg);
        }
    }

    /**
     * 打印INFO等级日志
     */
    public static void I(String tag, String msg) {
        if (LogLevel.INFO.ordinal() >= level.ordinal()) {
            Log.i(tag, msg);
        }
    }

    /**
     * 打印DEBUG等级日志
     */
    public static void D(String msg) {
        if (LogLevel.DEBUG.ordinal() >= level.ordinal()) {
            Log.d(defaultTag, msg);
        }
    }

    /**
     * 打印DEBUG等级日志
     */
    public static void D(String tag, String msg) {
        if (LogLevel.DEBUG.ordinal() >= level.ordinal()) {
            Log.d(tag, msg);
        }
    }

    /**
     * 打印ERROR等级日志
     */
    public static void E(String msg) {
        if (LogLevel.ERROR.ordinal() >= level.ordinal()) {
            // Any exception thrown by Log.e here is printed and swallowed, so the caller never
            // sees it.
            try {
                Log.e(defaultTag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打印ERROR等级日志
     */
    public static void E(String tag, String msg) {
        if (LogLevel.ERROR.ordinal() >= level.ordinal()) {
            Log.e(tag, msg);
        }
    }

    /**
     * 打印VERBOSE等级日志
     */
    public static void V(String msg) {
        if (LogLevel.VERBOSE.ordinal() >= level.ordinal()) {
            Log.v(defaultTag, msg);
        }
    }

    /**
     * 打印VERBOSE等级日志
     */
    public static void V(String tag, String msg) {
        if (LogLevel.VERBOSE.ordinal() >= level.ordinal()) {
            Log.v(tag, msg);
        }
    }

    /**
     * 打印WARN等级日志
     */
    public static void W(String msg) {
        if (LogLevel.WARN.ordinal() >= level.ordinal()) {
            Log.w(defaultTag, msg);
        }
    }

    /**
     * 打印WARN等级日志
     */
    public static void W(String tag, String msg) {
        if (LogLevel.WARN.ordinal() >= level.ordinal()) {
            Log.w(tag, msg);
        }
    }

    /**
     * 定义日志打印等级
     */
    public enum LogLevel {
        /**
         * The filter compares the constants' declaration order, not the int passed to the
         * constructor, so reordering these constants changes which calls print.
         */
        ALL(-1), VERBOSE(0), DEBUG(1), INFO(2), WARN(3), ERROR(4);
        private int level;

        private LogLevel(int level) {
            this.level = level;
        }
    }

}
