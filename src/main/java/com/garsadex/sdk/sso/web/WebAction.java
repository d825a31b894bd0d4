package com.garsadex.sdk.sso.web;

/**
 * 对页面控件的一个操作：触发事件、输入文本或勾选
 */
public class WebAction {

    public final String id;
    public final int idType;
    public String event;
    public String text;
    public Boolean checked;

    /**
     * Each factory sets exactly one of event, text or checked, and leaves the others null. The
     * Boolean lets null mean there is no check action.
     */
    private WebAction(String id, int idType) {
        this.id = id;
        this.idType = idType;
    }

    public static WebAction create(String id, int idType, String event) {
        WebAction action = new WebAction(id, idType);
        action.event = event;
        return action;
    }

    public static WebAction createWithText(String id, int idType, String text) {
        WebAction action = new WebAction(id, idType);
        action.text = text;
        return action;
    }

    public static WebAction createWithState(String id, int idType, boolean checked) {
        WebAction action = new WebAction(id, idType);
        action.checked = checked;
        return action;
    }
}
