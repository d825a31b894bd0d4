package com.garsadex.sdk.base;

public interface SFResetPasswordListener {

    /**
     * Receives the password reset result as one base message.
     */
    void onResetPassword(SFBaseMessage message);
}
