package com.garsadex.sdk.sso;

/**
 * 单点要操作的一个控件：web控件按webId（元素id或name）定位，
 * identifier为要输入的值，eventName为要触发的事件，checked为要设置的勾选状态
 */
public class ControlInfo {

    /**
     * The fields are public as well as having getters. webId has only the field. identifier may be
     * any object, not only a string.
     */
    public final boolean web;
    public final String webId;
    public final Object identifier;
    public final String eventName;
    public final boolean checked;

    public ControlInfo(boolean web, String webId, Object identifier, String eventName, boolean checked) {
        this.web = web;
        this.webId = webId;
        this.identifier = identifier;
        this.eventName = eventName;
        this.checked = checked;
    }

    public boolean isWeb() {
        return web;
    }

    public String getEventName() {
        return eventName;
    }

    public Object getIdentifier() {
        return identifier;
    }

    public boolean isChecked() {
        return checked;
    }
}
