package com.garsadex.sdk.auth.trustterminal.route;

/**
 * 可信终端认证的页面路由类型
 */
public enum RouteType {
    /**
     * Default from resolveRouteType for auth types with no route; it has no page.
     */
    UNKNOWN,
    TERMINAL_BIND,
    TERMINAL_APPLY,
    APPROVALING,
    APPROVAL_REJECT,
    TERMINAL_REMOVE,
    BIND_SUCCESS,
    TERMINAL_EXTEND_AUTH
}
