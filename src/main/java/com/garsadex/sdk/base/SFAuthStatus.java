package com.garsadex.sdk.base;

/**
 * 认证状态
 */
public enum SFAuthStatus {
    AuthStatusNone, AuthStatusAuthOk
}
