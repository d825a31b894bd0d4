package com.garsadex.sdk.sso.dispatch;

import android.app.Activity;

import com.garsadex.sdk.sso.web.WebResult;

public interface ResultListener {

    /**
     * In startCapture the result wraps the WebPage current when the capture began.
     */
    void onResult(Activity activity, WebResult result);
}
