package com.garsadex.sdk.base;

public interface SFTunnelExitListener {

    /**
     * Takes no arguments, so it carries no reason for the exit.
     */
    void onTunnelExit();
}
