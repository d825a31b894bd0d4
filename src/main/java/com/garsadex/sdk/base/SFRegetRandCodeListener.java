package com.garsadex.sdk.base;

/**
 * Receives the result of requesting a fresh graphic verification code.
 */
public interface SFRegetRandCodeListener {

    /**
     * @param message 成功时为带新图片的SFRandCodeMessage
     */
    void onRegetRandCode(SFBaseMessage message);
}
