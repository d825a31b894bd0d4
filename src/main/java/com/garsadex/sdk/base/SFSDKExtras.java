package com.garsadex.sdk.base;

/**
 * SDK初始化附加参数
 */
public enum SFSDKExtras {
}
