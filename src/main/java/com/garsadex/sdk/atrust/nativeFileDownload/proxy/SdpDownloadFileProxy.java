/*
 * Runs one file download and reports its result through callbacks: the constructor packs the URL
 * and target path into a DownloadParams, setHeaders and setTimeout write into that same object,
 * and startDownload builds a DownloadRequest from it and starts it asynchronously. Progress goes
 * straight to the caller's progress callback, while completion is turned into a four-argument
 * response call.
 */
package com.garsadex.sdk.atrust.nativeFileDownload.proxy;

import com.garsadex.sdk.atrust.nativeFileDownload.DownloadParams;
import com.garsadex.sdk.atrust.nativeFileDownload.DownloadRequest;
import com.garsadex.sdk.atrust.nativeFileDownload.DownloadResponse;
import com.garsadex.sdk.base.SFCallback;
import com.garsadex.sdk.utils.SFLogN;

import java.util.HashMap;

public class SdpDownloadFileProxy implements IFileDownloadProxy {

    public static final String TAG = "SdpDownloadFileProxy.java";

    public DownloadParams mParams;
    public SFCallback mResCallback;
    public SFCallback mProgressCallback;
    public DownloadRequest mRequest;

    public SdpDownloadFileProxy(String url, String filePath, SFCallback responseCB, SFCallback progressCB) {
        mParams = new DownloadParams();
        mParams.setDownloadUrl(url);
        mParams.setFilePath(filePath);
        mResCallback = responseCB;
        mProgressCallback = progressCB;
    }

    @Override
    public void startDownload() {
        // The completion callback reads the mRequest field assigned on this line, so it depends on
        // being invoked only after construction returns.
        mRequest = new DownloadRequest(mParams, new SFCallback() {
            @Override
            public void invoke(Object... objects) {
                if (mResCallback == null) {
                    SFLogN.error(TAG, "callback is null! will not callback");
                    return;
                }
                DownloadResponse res = mRequest.getResponse();
                if (res == null) {
                    SFLogN.error(TAG, "response is null! will not callback!");
                    return;
                }
                // Success sends (code, null, file path, headers) and failure sends (code, error
                // info, null, null), so receivers can tell the cases apart by which slots are
                // null.
                if (res.isSuccess()) {
                    mResCallback.invoke(res.getResponseCode(), null, res.getFilePath(), res.getHeaders());
                } else {
                    mResCallback.invoke(res.getResponseCode(), res.getErrInfo(), null, null);
                }
            }
        }, mProgressCallback);
        mRequest.asynStart();
    }

    @Override
    public void cancel() {
        // Needs startDownload to have run first, since mRequest is only assigned there.
        mRequest.cancel();
    }

    @Override
    public void setHeaders(HashMap<String, String> headers) {
        mParams.setHeaders(headers);
    }

    @Override
    public void setTimeout(int timeout) {
        mParams.setTimeout(timeout);
    }
}
