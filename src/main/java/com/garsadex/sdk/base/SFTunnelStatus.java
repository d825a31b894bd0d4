package com.garsadex.sdk.base;

/**
 * 隧道状态
 */
public enum SFTunnelStatus {
    /**
     * The only value; start and stop go through SFTunnelStatusListener's own callbacks.
     */
    TUNNEL_STATUS_CONNECTED
}
