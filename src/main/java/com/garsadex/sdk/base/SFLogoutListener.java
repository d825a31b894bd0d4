package com.garsadex.sdk.base;

public interface SFLogoutListener {

    /**
     * Reports a logout together with its type and accompanying message.
     */
    void onLogout(SFLogoutType type, SFBaseMessage message);
}
