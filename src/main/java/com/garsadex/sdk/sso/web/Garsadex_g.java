package com.garsadex.sdk.sso.web;

import android.webkit.WebView;

/**
 * WebView页面事件
 */
public interface Garsadex_g {

    // 页面开始加载
    void Garsadex_a(WebView view, String url);

    // 页面加载完成
    void Garsadex_b(WebView view, String url);

    // 缩放改变
    void Garsadex_a(WebView view, float oldScale, float newScale);
}
