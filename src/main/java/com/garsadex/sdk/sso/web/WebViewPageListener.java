package com.garsadex.sdk.sso.web;

import android.webkit.WebView;

/**
 * WebView页面事件
 */
public interface WebViewPageListener {

    // 页面开始加载
    void onPageStarted(WebView view, String url);

    // 页面加载完成
    void onPageFinished(WebView view, String url);

    // 缩放改变
    void onScaleChanged(WebView view, float oldScale, float newScale);
}
