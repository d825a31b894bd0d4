package com.garsadex.sdk.base;

public interface SFTunnelControlListener {

    /**
     * Both finish callbacks carry the outcome in the error parameter.
     */
    void onTunnelStartFinish(SFBaseMessage error);

    void onTunnelStopFinish(SFBaseMessage error);
}
