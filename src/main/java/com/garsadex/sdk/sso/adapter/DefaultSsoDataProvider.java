package com.garsadex.sdk.sso.adapter;

/**
 * 默认数据来源：单点登录关闭，没有单点信息
 */
public class DefaultSsoDataProvider implements ISsoDataProvider {

    @Override
    public boolean ssoEnabled() {
        return false;
    }

    @Override
    public boolean webViewSsoEnabled() {
        return false;
    }

    /**
     * Empty strings rather than null, for both the app id and the SSO info.
     */
    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String ssoGetSsoInfo() {
        return "";
    }
}
