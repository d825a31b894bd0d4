package com.garsadex.sdk.base;

/**
 * SDK选项
 */
public enum SFSDKOptions {
    /**
     * Two option keys only; the enum holds no values of its own.
     */
    OPTIONS_KEY_RAND_SDK, OPTIONS_KEY_TRUST_TERMINAL_SDK
}
