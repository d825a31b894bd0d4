package com.garsadex.sdk.sso.chromium;

import com.garsadex.sdk.sso.web.WebElement;

/**
 * 浏览器页面变化的外部回调
 */
public interface SsoListener {

    void onWebContentChanged(String url, ChangeType type);

    /**
     * Called with the element whose value changed and its new value, keyed by page url.
     */
    void onDataChanged(String url, WebElement element, String value);
}
