package com.garsadex.sdk.sso.chromium;

import android.os.Handler;

import com.garsadex.sdk.sso.dispatch.ResultDispatcher;

/**
 * 一个正在执行的web内容采集任务
 */
public class CaptureSession {

    public final TabWrapper tab;
    public final ResultDispatcher dispatcher;

    public CaptureSession(TabWrapper tab, ResultDispatcher dispatcher) {
        this.tab = tab;
        this.dispatcher = dispatcher;
    }

    /**
     * 同一个tab、同一个callback且结果尚未分发时，改为在handler上回调
     */
    public boolean updateCallback(TabWrapper tab, Handler handler, CaptureCallback callback) {
        // The callback is passed twice, as request identity and as result listener, matching how
        // startCapture builds the dispatcher.
        return this.tab == tab && dispatcher.rebind(callback, handler, callback);
    }

    public void release() {
        dispatcher.cancel();
    }
}
