/*
 * Stand-in for the core SDK's launch entry: keeps the listeners that it is given.
 */
package com.garsadex.sdk.entry;

import com.garsadex.sdk.base.SFSdkInitCheckListener;

public class SFLaunchEntry {

    public SFAppLaunchListener mAppLaunchListener;
    public SFSdkInitCheckListener mInitCheckListener;

    public interface SFAppLaunchListener {
        void onAppLaunched(SFLaunchInfo launchInfo);
    }

    public void setAppLaunchListener(SFAppLaunchListener listener) {
        mAppLaunchListener = listener;
    }

    public void setSFSdkInitCheckListener(SFSdkInitCheckListener listener) {
        mInitCheckListener = listener;
    }
}
