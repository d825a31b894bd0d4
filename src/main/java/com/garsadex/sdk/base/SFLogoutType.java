package com.garsadex.sdk.base;

/**
 * 注销类型
 */
public enum SFLogoutType {
    /**
     * The only value, so a non-null logout type is always this.
     */
    LOGOUT_TYPE_USER
}
