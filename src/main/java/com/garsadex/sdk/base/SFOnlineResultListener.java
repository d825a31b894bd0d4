package com.garsadex.sdk.base;

public interface SFOnlineResultListener {

    /**
     * Failures arrive as SFOnlineMessage; success gets the plain base type.
     */
    void onOnlineFailed(SFOnlineMessage error);

    void onOnlineSuccess(SFBaseMessage result);
}
