package com.garsadex.sdk.base;

/**
 * Status changes, stop and start arrive through three separate callbacks.
 */
public interface SFTunnelStatusListener {

    void onTunnelStatusChanged(SFTunnelStatus status);

    void onTunnelStoped();

    void onTunnelStarted(SFBaseMessage message);
}
