package com.garsadex.sdk.base;

public interface SFTrustDeviceListener {

    /**
     * Receives the result of a trust-device request as one message.
     */
    void onTrustDevice(SFBaseMessage message);
}
