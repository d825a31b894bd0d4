package com.garsadex.sdk.base;

public interface SFUploadLogListener {

    /**
     * 服务端请求上传日志
     */
    void onUploadLog(String randCode, String title, String content, String packageName);

    void onUploadLogFail(String randCode, int code, String msg);

    /**
     * Reports progress as a current count against a total, e.g. 3 of 10.
     */
    void onUploadLogProgress(String randCode, int current, int total);

    void onUploadLogStart(String randCode);

    void onUploadLogSuccess(String randCode);
}
