package com.garsadex.sdk.base;

public interface SFRegetSmsListener {

    /**
     * Receives the result of requesting the SMS code again.
     */
    void onRegetSmsCode(SFBaseMessage message);
}
