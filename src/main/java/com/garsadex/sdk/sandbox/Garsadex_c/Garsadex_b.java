package com.garsadex.sdk.sandbox.Garsadex_c;

import com.garsadex.sdk.utils.SFLogN;

import java.util.Arrays;

/**
 * The sandbox's log, over SFLogN: a = debug (error with a throwable), b = warning, c = info,
 * d = warning.
 */
public class Garsadex_b {

    public static void Garsadex_a(String tag, String msg) {
        SFLogN.debug(tag, msg);
    }

    public static void Garsadex_a(String tag, String msg, Throwable tr) {
        SFLogN.error(tag, msg, tr);
    }

    public static void Garsadex_b(String tag, String msg) {
        SFLogN.warn(tag, msg);
    }

    public static void Garsadex_b(String tag, String what, String why) {
        SFLogN.warn2(tag, what, why);
    }

    public static void Garsadex_b(String tag, String what, String why, Throwable tr) {
        SFLogN.warn2(tag, what, why, tr);
    }

    /**
     * A format with its arguments, or a message followed by its reasons.
     */
    public static void Garsadex_b(String tag, String msg, Object... args) {
        if (msg.contains("%")) {
            SFLogN.warn(tag, String.format(msg, args));
        } else {
            SFLogN.warn2(tag, msg, Arrays.toString(args));
        }
    }

    public static void Garsadex_c(String tag, String msg) {
        SFLogN.info(tag, msg);
    }

    public static void Garsadex_c(String tag, String msg, Throwable tr) {
        SFLogN.warn(tag, msg, tr);
    }

    public static void Garsadex_d(String tag, String msg) {
        SFLogN.warn(tag, msg);
    }
}
