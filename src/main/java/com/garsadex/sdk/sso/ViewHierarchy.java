package com.garsadex.sdk.sso;

import com.garsadex.sdk.sso.web.WebPage;

/**
 * web视图节点内容保存和填充的中转节点：采集时存放页面
 */
public class ViewHierarchy {

    /**
     * Set by TabWrapper.startCapture to the page being captured; null until then.
     */
    public WebPage webPage;
}
