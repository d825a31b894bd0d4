package com.garsadex.sdk.sandbox.log;

import com.garsadex.sdk.utils.SFLogN;

import java.util.Arrays;

/**
 * The sandbox's log, over SFLogN: debug, error, info, warn (with a format, a reason or a
 * throwable) and warning.
 */
public class SandboxLog {

    public static void debug(String tag, String msg) {
        SFLogN.debug(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        SFLogN.error(tag, msg, tr);
    }

    public static void debug(String tag, String what, String why) {
        SFLogN.debug(tag, what + ": " + why);
    }

    public static void warn(String tag, String msg) {
        SFLogN.warn(tag, msg);
    }

    public static void warn(String tag, String what, String why) {
        SFLogN.warn2(tag, what, why);
    }

    public static void warn(String tag, String what, String why, Throwable tr) {
        SFLogN.warn2(tag, what, why, tr);
    }

    /**
     * A format with its arguments, or a message followed by its reasons.
     */
    public static void warn(String tag, String msg, Object... args) {
        // Any '%' makes msg a format. Otherwise args are appended as a list: ("load", "a", 1) logs
        // "load" with "[a, 1]".
        if (msg.contains("%")) {
            SFLogN.warn(tag, String.format(msg, args));
        } else {
            SFLogN.warn2(tag, msg, Arrays.toString(args));
        }
    }

    public static void info(String tag, String msg) {
        SFLogN.info(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        SFLogN.warn(tag, msg, tr);
    }

    /**
     * This has the same effect as warn(tag, msg).
     */
    public static void warning(String tag, String msg) {
        SFLogN.warn(tag, msg);
    }
}
