package com.garsadex.sdk.atrust.nativeFileDownload.proxy;

import java.util.HashMap;

/**
 * 文件下载代理
 */
public interface IFileDownloadProxy {

    void startDownload();

    void cancel();

    void setHeaders(HashMap<String, String> headers);

    void setTimeout(int timeout);
}
