package com.garsadex.sdk.sso.adapter;

/**
 * 单点登录数据来源，由宿主提供
 */
public interface ISsoDataProvider {

    boolean ssoEnabled();

    boolean webViewSsoEnabled();

    /**
     * Implementations may return an empty string, as DefaultSsoDataProvider does.
     */
    String getAppId();

    /**
     * @return json: {"ssoPad": "...", "ssoPhone": "..."}
     */
    String ssoGetSsoInfo();
}
