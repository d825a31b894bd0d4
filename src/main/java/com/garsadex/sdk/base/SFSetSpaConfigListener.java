package com.garsadex.sdk.base;

public interface SFSetSpaConfigListener {

    /**
     * Receives the result of setting the SpaConfig as one message.
     */
    void onSetSpaConfig(SFBaseMessage message);
}
