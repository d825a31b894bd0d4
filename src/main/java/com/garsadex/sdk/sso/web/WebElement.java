package com.garsadex.sdk.sso.web;

import android.text.TextUtils;

/**
 * 页面中的一个控件
 */
public class WebElement {

    /**
     * Marks which key fillIdAndType wrote into idTypeOut[0]. The id takes priority, so
     * ID_TYPE_NAME is only used when id is empty.
     */
    public static final int ID_TYPE_ID = 0;
    public static final int ID_TYPE_NAME = 1;

    public final String id;
    public final String name;
    public final String tagName;// button, edittext, checkbox, radiobutton
    /**
     * Unlike the identity fields above, value, checked and event can be changed after
     * construction.
     */
    public String value;
    public boolean checked;
    public String event;

    public WebElement(String id, String name, String tagName, String value, boolean checked) {
        this.id = id;
        this.name = name;
        this.tagName = tagName;
        this.value = value;
        this.checked = checked;
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * 取定位控件用的id（或name）及其类型
     */
    public boolean fillIdAndType(String[] idOut, int[] idTypeOut) {
        // Both out arrays need at least one slot. When this returns false, neither array is
        // written, so callers must not read them.
        if (!TextUtils.isEmpty(id)) {
            idOut[0] = id;
            idTypeOut[0] = ID_TYPE_ID;
        } else if (!TextUtils.isEmpty(name)) {
            idOut[0] = name;
            idTypeOut[0] = ID_TYPE_NAME;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return tagName + "{id=" + id + ", name=" + name + ", value=" + value + ", checked=" + checked + "}";
    }
}
