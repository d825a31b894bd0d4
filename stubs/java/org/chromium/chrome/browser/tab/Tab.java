/*
 * Stand-in for a Chromium browser tab (a host program). It has no web engine: a page is its url
 * and its form elements (JSON [{"id", "name", "tag", "value", "checked"}]); actions and typing
 * change the elements and tell the observers.
 */
package org.chromium.chrome.browser.tab;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tab {

    private final List<TabObserver> mObservers = new CopyOnWriteArrayList<>();
    private String mUrl = "about:blank";
    private JSONArray mElements = new JSONArray();
    private boolean mLoading;

    public void addObserver(TabObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(TabObserver observer) {
        mObservers.remove(observer);
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Unlike Chromium's Tab.loadUrl, which takes LoadUrlParams and loads asynchronously, this stub
     * takes the form elements as JSON and tells the observers before returning.
     */
    public void loadUrl(String url, String formElements) throws JSONException {
        mLoading = true;
        for (TabObserver observer : mObservers) {
            observer.onPageLoadStarted(this, url);
        }
        mUrl = url;
        mElements = new JSONArray(formElements);
        mLoading = false;
        for (TabObserver observer : mObservers) {
            observer.onPageLoadFinished(this, url);
        }
    }

    public String getFormElements() {
        return mElements.toString();
    }

    /** The user types into an element. */
    public boolean typeText(String id, String text) throws JSONException {
        return performAction(id, 0, null, text, null);
    }

    /**
     * Runs an action on the element found by id (idType 0) or name (1): sets its text or checked
     * state, or records the event fired on it (field "events").
     */
    public boolean performAction(String id, int idType, String event, String text, Boolean checked) throws JSONException {
        JSONObject element = null;
        for (int i = 0; i < mElements.length() && element == null; i++) {
            JSONObject e = mElements.getJSONObject(i);
            element = id != null && id.equals(e.optString(idType == 0 ? "id" : "name")) ? e : null;
        }
        if (element == null) {
            return false;
        }
        if (event != null) {
            element.put("events", element.optString("events") + event + ";");
        }
        if (checked != null) {
            element.put("checked", checked);
        }
        if (text != null) {
            element.put("value", text);
            for (TabObserver observer : mObservers) {
                observer.onElementValueChanged(this, id, text);
            }
        }
        return true;
    }
}
