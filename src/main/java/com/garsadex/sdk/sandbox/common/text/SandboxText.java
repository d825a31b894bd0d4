package com.garsadex.sdk.sandbox.common.text;

/**
 * Texts of the sandbox.
 */
public class SandboxText {

    /** What a paste gives when the copied data is isolated from this app. */
    public static final String ISOLATED_PASTE_TEXT = "内容受安全策略保护，无法粘贴";
}
