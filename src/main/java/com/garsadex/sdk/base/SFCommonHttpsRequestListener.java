package com.garsadex.sdk.base;

/**
 * Receives the result of a common HTTPS request as one message.
 */
public interface SFCommonHttpsRequestListener {

    void onRequestResult(SFBaseMessage message);
}
