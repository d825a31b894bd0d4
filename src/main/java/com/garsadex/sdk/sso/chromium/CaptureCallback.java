package com.garsadex.sdk.sso.chromium;

import com.garsadex.sdk.sso.dispatch.RequestCallback;
import com.garsadex.sdk.sso.dispatch.ResultListener;

/**
 * web内容采集的回调：结果（页面与截图）都到达后回调onResult
 */
public interface CaptureCallback extends RequestCallback, ResultListener {
}
