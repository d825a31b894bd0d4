package com.garsadex.sdk.sso.web;

import android.text.TextUtils;

import com.garsadex.sdk.sso.ControlInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个加载完成的页面及其控件
 */
public class WebPage {

    public final String url;
    /**
     * Kept in the order of the JSON array, so findElement returns the first element that matches.
     */
    public final List<WebElement> elements = new ArrayList<>();

    public WebPage(String url) {
        this.url = url;
    }

    /**
     * @param json 控件列表：[{"id", "name", "tag", "value", "checked"}]
     */
    public static WebPage fromJson(String url, String json) throws JSONException {
        WebPage page = new WebPage(url);
        // Throws JSONException unless json is an array of objects. A missing key becomes empty
        // text or false through optString and optBoolean.
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject e = array.getJSONObject(i);
            page.elements.add(new WebElement(e.optString("id"), e.optString("name"), e.optString("tag"),
                    e.optString("value"), e.optBoolean("checked")));
        }
        return page;
    }

    /**
     * 按控件的web id（元素的id或name）查找
     */
    public WebElement findElement(ControlInfo control) {
        for (WebElement element : elements) {
            // A null or empty webId never matches. Otherwise the element's id or its name may
            // match.
            if (!TextUtils.isEmpty(control.webId)
                    && (control.webId.equals(element.id) || control.webId.equals(element.name))) {
                return element;
            }
        }
        // Also null when the page has no elements.
        return null;
    }

    @Override
    public String toString() {
        return "WebPage{" + url + ", " + elements + "}";
    }
}
