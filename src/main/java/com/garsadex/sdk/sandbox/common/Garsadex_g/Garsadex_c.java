package com.garsadex.sdk.sandbox.common.Garsadex_g;

/**
 * Texts of the sandbox.
 */
public class Garsadex_c {

    /** What a paste gives when the copied data is isolated from this app. */
    public static final String N1 = "内容受安全策略保护，无法粘贴";
}
