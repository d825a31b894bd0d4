package com.garsadex.sdk.sso.web;

/**
 * 页面的单点内容：是否开启、是否填充，以及要填充的值（json {"元素id": "值"}）
 */
public class WebContent {

    /**
     * This is the shared instance for a page with no content: disabled, no fill, and a null value.
     */
    public static final WebContent EMPTY = new WebContent(false, false, null);

    public final boolean enabled;
    public final boolean fill;
    public final String value;

    public WebContent(boolean enabled, boolean fill, String value) {
        this.enabled = enabled;
        this.fill = fill;
        this.value = value;
    }
}
