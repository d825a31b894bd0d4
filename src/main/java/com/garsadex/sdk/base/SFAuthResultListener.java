package com.garsadex.sdk.base;

public interface SFAuthResultListener {

    /**
     * TrustTerminalAuth calls this on the main thread.
     */
    void onAuthFailed(SFBaseMessage message);

    /**
     * 需要下一步认证
     */
    void onAuthProgress(SFAuthType nextAuthType, SFBaseMessage message);

    void onAuthSuccess(SFBaseMessage message);
}
