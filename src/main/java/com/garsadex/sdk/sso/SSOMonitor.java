package com.garsadex.sdk.sso;

import android.app.Application;
import android.text.TextUtils;

import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存最新的单点信息与录制状态。单点信息的每个值是一个json数组，
 * 每项为一个web页面：{"url": "...", "controls": {"元素id": "值"}}
 */
public class SSOMonitor {

    public static final String TAG = "SSOMonitor";

    private static final SSOMonitor INSTANCE = new SSOMonitor();

    public Application mApplication;
    public com.garsadex.sdk.sso.model.SsoInfo mSsoInfo;
    /**
     * This is a plain field read and written outside the lock.
     */
    public boolean mRequestRestartRecording = false;

    public static SSOMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mApplication = application;
    }

    public synchronized void notifyOnAuthLogout() {
        SFLogN.info(TAG, "notifyOnAuthLogout, clear sso info");
        mSsoInfo = null;
    }

    public synchronized void notifyOnSsoInfoUpdated(com.garsadex.sdk.sso.model.SsoInfo ssoInfo) {
        // The log reads ssoInfo.raw, so a null ssoInfo throws before mSsoInfo changes.
        SFLogN.info(TAG, "notifyOnSsoInfoUpdated, apps: " + ssoInfo.raw.keySet());
        mSsoInfo = ssoInfo;
    }

    public boolean isRequestRestartRecording() {
        return mRequestRestartRecording;
    }

    public void setRequestRestartRecording(boolean request) {
        mRequestRestartRecording = request;
    }

    public boolean hasRecodeWebControl() {
        // Any page with a non-empty url counts.
        return findWebEntry(null) != null;
    }

    /**
     * @param url 页面地址，为null时返回任一web页面
     * @return 单点信息中该页面的项，没有时为null
     */
    public synchronized JSONObject findWebEntry(String url) {
        if (mSsoInfo == null) {
            return null;
        }
        // The transformed values are searched, not raw. The first match in the map's order wins.
        for (String info : mSsoInfo.transformed.values()) {
            if (TextUtils.isEmpty(info)) {
                continue;
            }
            try {
                JSONArray pages = new JSONArray(info);
                for (int i = 0; i < pages.length(); i++) {
                    JSONObject page = pages.optJSONObject(i);
                    // Items that are not objects, or that have no url, are skipped.
                    String pageUrl = page == null ? "" : page.optString("url");
                    if (!TextUtils.isEmpty(pageUrl) && (url == null
                            || com.garsadex.sdk.sso.util.SsoUtils.normalizeUrl(pageUrl).equals(url))) {
                        return page;
                    }
                }
            } catch (Exception e) {
                // A value that is not a JSON array is logged and skipped, and the search goes on
                // with the next value.
                SFLogN.error2(TAG, "findWebEntry fail", "sso info is not a json array", e);
            }
        }
        return null;
    }
}
