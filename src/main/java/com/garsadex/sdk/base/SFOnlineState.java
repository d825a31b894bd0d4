package com.garsadex.sdk.base;

/**
 * 上线状态
 */
public enum SFOnlineState {
    /**
     * Two states only; there is no intermediate connecting value here.
     */
    ONLINE_STATE_OFFLINE, ONLINE_STATE_ONLINE
}
