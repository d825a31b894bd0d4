package com.garsadex.sdk.base;

/**
 * SDK模式
 */
public enum SFSDKMode {
    /**
     * The only mode, so any non-null SFSDKMode is this value.
     */
    MODE_DEFAULT
}
