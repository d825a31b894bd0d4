/*
 * Stand-in for the core SDK's online entry: keeps the online state that the stand-in
 * SFSecuritySDK sets.
 */
package com.garsadex.sdk.entry;

import com.garsadex.sdk.base.SFOnlineState;
import com.garsadex.sdk.base.SFSdkInitCheckListener;

public class SFOnlineEntry {

    public SFSdkInitCheckListener mInitCheckListener;
    private volatile boolean mOnline = false;

    public void setSFSdkInitCheckListener(SFSdkInitCheckListener listener) {
        mInitCheckListener = listener;
    }

    public SFOnlineState queryState() {
        return mOnline ? SFOnlineState.ONLINE_STATE_ONLINE : SFOnlineState.ONLINE_STATE_OFFLINE;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean online) {
        mOnline = online;
    }
}
