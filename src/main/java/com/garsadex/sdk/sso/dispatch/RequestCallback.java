package com.garsadex.sdk.sso.dispatch;

/**
 * 发起请求的一方，用于确认重新绑定的是同一个请求
 */
public interface RequestCallback {
}
