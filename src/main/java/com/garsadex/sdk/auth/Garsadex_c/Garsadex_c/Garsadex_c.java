package com.garsadex.sdk.auth.Garsadex_c.Garsadex_c;

/**
 * 可信终端认证的页面路由类型
 */
public enum Garsadex_c {
    UNKNOWN,
    TERMINAL_BIND,
    TERMINAL_APPLY,
    APPROVALING,
    APPROVAL_REJECT,
    TERMINAL_REMOVE,
    BIND_SUCCESS,
    TERMINAL_EXTEND_AUTH
}
