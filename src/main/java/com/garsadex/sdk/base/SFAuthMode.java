package com.garsadex.sdk.base;

/**
 * 认证模式
 */
public enum SFAuthMode {
    Unknown, LoginAuth, ForgetPwdAuth, PrimarySmsAuth, CommonHttpsAuth
}
