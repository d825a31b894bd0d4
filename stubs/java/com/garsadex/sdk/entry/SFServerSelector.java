/*
 * Stand-in for the core SDK's server selector, which in the product probes the gateway for its
 * type. Here the gateway's type comes from the stand-in gateway data (see SFAuthEntry); an address
 * without a host fails. The last type is kept through SPUtil.
 */
package com.garsadex.sdk.entry;

import android.net.Uri;
import android.text.TextUtils;

import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.serverselector.ServerInfo;
import com.garsadex.sdk.utils.SPUtil;

public class SFServerSelector {

    private static final String SP_LAST_SERVER_TYPE = "SP_LAST_SERVER_TYPE";

    private final String mUrl;
    private volatile Callback mCallback;

    public interface Callback {
        void onResult(SFBaseMessage error, ServerInfo serverInfo);
    }

    private SFServerSelector(String url, Callback callback) {
        mUrl = url;
        mCallback = callback;
    }

    public static SFServerSelector create(String url, Callback callback) {
        return new SFServerSelector(url, callback);
    }

    /**
     * @param timeoutSeconds probe timeout
     */
    public void execute(int timeoutSeconds) {
        Callback callback = mCallback;
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(Uri.parse(mUrl).getHost())) {
            callback.onResult(new SFBaseMessage(SFErrorCode.SF_ERROR_SELECT_LINE_FAILED.value(), "选路失败", ""), null);
        } else {
            callback.onResult(new SFBaseMessage(0, "", ""), new ServerInfo(mUrl, SFAuthEntry.getServerType().intValue()));
        }
    }

    public void cancel() {
        mCallback = null;
    }

    public void destoryInstance() {
        mCallback = null;
    }

    public static SFSDKType getLastServerType() {
        return SFSDKType.valueOf((Integer) SPUtil.get(SP_LAST_SERVER_TYPE, SFSDKType.SDK_TYPE_UNKNOWN.intValue()));
    }

    public static void setLastServerType(SFSDKType type) {
        SPUtil.put(SP_LAST_SERVER_TYPE, type.intValue());
    }
}
