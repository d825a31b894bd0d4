package com.garsadex.sdk.sso.web;

import com.garsadex.sdk.sso.dispatch.ResultHolder;

/**
 * 一次web内容采集的结果：页面与截图
 */
public class WebResult {

    public final WebPage page;
    /**
     * Null until bindHolder is called. A later call replaces the previous holder.
     */
    public ResultHolder holder;

    public WebResult(WebPage page) {
        this.page = page;
    }

    public void bindHolder(ResultHolder holder) {
        this.holder = holder;
    }
}
