package com.garsadex.sdk.sso.web;

/**
 * 页面检查结果：是否为单点关注的页面，以及要填入的控件值
 */
public class PageState {

    /**
     * 注入的脚本：参数为json {"元素id": "值"}，按id填入页面
     */
    public static final String FILL_SCRIPT = "(function(c){c=JSON.parse(c);for(var k in c){"
            + "var e=document.getElementById(k);if(e){e.value=c[k];"
            + "e.dispatchEvent(new Event('input',{bubbles:true}));}}})";

    public final boolean interested;
    /**
     * FILL_SCRIPT parses its argument as JSON keyed by element id. Ids with no matching element
     * are skipped.
     */
    public final String controls;

    public PageState(boolean interested, String controls) {
        this.interested = interested;
        this.controls = controls;
    }
}
