package com.garsadex.sdk.base.interval;

import com.garsadex.sdk.base.SFTunnelStatus;

/**
 * Same status callback as SFTunnelStatusListener, without its start and stop callbacks.
 */
public interface TunnelStatusListener {

    void onTunnelStatusChanged(SFTunnelStatus status);
}
