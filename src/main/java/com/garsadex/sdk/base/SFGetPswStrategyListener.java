package com.garsadex.sdk.base;

public interface SFGetPswStrategyListener {

    /**
     * Receives the password strategy query result as one message.
     */
    void onGetPswStrategy(SFBaseMessage message);
}
