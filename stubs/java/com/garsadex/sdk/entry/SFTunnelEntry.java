/*
 * Stand-in for the core SDK's tunnel entry: keeps the listeners that it is given; the stand-in
 * SFSecuritySDK calls them when it comes online and logs out.
 */
package com.garsadex.sdk.entry;

import com.garsadex.sdk.base.SFTunnelControlListener;
import com.garsadex.sdk.base.SFTunnelExitListener;
import com.garsadex.sdk.base.interval.TunnelStatusListener;

public class SFTunnelEntry {

    public TunnelStatusListener mStateListener;
    public SFTunnelExitListener mExitListener;
    public SFTunnelControlListener mControlListener;

    public void setTunnelStateListener(TunnelStatusListener listener) {
        mStateListener = listener;
    }

    public void setTunnelExitListener(SFTunnelExitListener listener) {
        mExitListener = listener;
    }

    public void setTunnelControlListener(SFTunnelControlListener listener) {
        mControlListener = listener;
    }
}
