/*
 * Mutable holder for a sub-app's package name, launch activity name and launch Intent, filled
 * through setters and checked as a whole by isValid; the getters return the stored references as
 * they are.
 */
package com.garsadex.sdk.sandbox.masterslave.model;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.sdk.utils.SFLogN;

/**
 * 记录子应用信息。
 */
public class SubAppInfo {
    public static final String TAG = "SubAppInfo";
    public Intent mSubAppIntent;
    public String mSubAppPackageName;
    public String mSubAppLaunchActivityName;

    public Intent getSubAppIntent() {
        return mSubAppIntent;
    }

    public String getSubAppLaunchActivityName() {
        return mSubAppLaunchActivityName;
    }

    public String getSubAppPackageName() {
        return mSubAppPackageName;
    }

    /**
     * Checks the package name, then the launch activity name, then the Intent, and stops at the
     * first missing one with a warning that names it; null and zero-length strings both count as
     * missing.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(mSubAppPackageName)) {
            SFLogN.warn2(TAG, "isValid in.", "mSubAppPackageName empty");
            return false;
        }
        if (TextUtils.isEmpty(mSubAppLaunchActivityName)) {
            SFLogN.warn2(TAG, "isValid in.", "mSubAppLaunchActivityName empty");
            return false;
        }
        if (mSubAppIntent == null) {
            SFLogN.warn2(TAG, "isValid in.", "mSubAppIntent empty");
            return false;
        }
        return true;
    }

    public void setSubAppIntent(Intent subAppIntent) {
        mSubAppIntent = subAppIntent;
    }

    public void setSubAppLaunchActivityName(String launchActivityName) {
        mSubAppLaunchActivityName = launchActivityName;
    }

    public void setSubAppPackageName(String packageName) {
        mSubAppPackageName = packageName;
    }
}
