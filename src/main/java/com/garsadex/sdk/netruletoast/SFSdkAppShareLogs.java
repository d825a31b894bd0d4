/*
 * Keeps a single replaceable ISdkShareLogManager on a singleton and forwards log-sharing requests
 * to it. shareFile does nothing until setShareLogManager has stored a non-null manager.
 */
package com.garsadex.sdk.netruletoast;

import android.app.Activity;

import com.garsadex.sdk.utils.SFLogN;

public class SFSdkAppShareLogs {

    public final String TAG = "SFSdkAppShareLogs";

    /**
     * Each set replaces the previous manager; the last one set wins.
     */
    public ISdkShareLogManager mSdkShareLogManager;

    public SFSdkAppShareLogs() {
    }

    public static class InstanceHolder {
        public static final SFSdkAppShareLogs INSTANCE = new SFSdkAppShareLogs();
    }

    public static SFSdkAppShareLogs getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ISdkShareLogManager getSdkShareLogManager() {
        return mSdkShareLogManager;
    }

    public void setShareLogManager(ISdkShareLogManager shareLogManager) {
        SFLogN.info(TAG, "setShareLogManager success");
        mSdkShareLogManager = shareLogManager;
    }

    /**
     * With no manager stored this returns silently; the activity is passed on unchanged.
     */
    public void shareFile(Activity activity) {
        if (mSdkShareLogManager != null) {
            mSdkShareLogManager.shareFile(activity);
        }
    }
}
