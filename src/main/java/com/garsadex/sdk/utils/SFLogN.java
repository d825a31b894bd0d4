package com.garsadex.sdk.utils;

import android.util.Log;

/**
 * SDK日志，写到android.util.Log
 */
public class SFLogN {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    /**
     * @param what 发生了什么
     * @param why 原因
     */
    public static void warn2(String tag, String what, String why) {
        // Joins as "what, reason: why"; for example ("load", "timeout") logs "load, reason:
        // timeout", and a null part prints as "null".
        Log.w(tag, what + ", reason: " + why);
    }

    public static void warn2(String tag, String what, String why, Throwable tr) {
        Log.w(tag, what + ", reason: " + why, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void error2(String tag, String what, String why) {
        Log.e(tag, what + ", reason: " + why);
    }

    public static void error2(String tag, String what, String why, Throwable tr) {
        Log.e(tag, what + ", reason: " + why, tr);
    }

    /**
     * @param what 发生了什么
     * @param why 原因
     * @param effect 影响
     * @param advice 处理建议
     */
    public static void fatal(String tag, String what, String why, String effect, String advice) {
        // Logged at error level with a FATAL prefix; it only writes the log and neither throws nor
        // ends the process.
        Log.e(tag, "FATAL " + what + ", reason: " + why + ", effect: " + effect + ", advice: " + advice);
    }
}
