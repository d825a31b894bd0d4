package com.garsadex.sdk.sandbox.business.share;

import android.content.Intent;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.config.ShareConfig;

/**
 * The share restriction business: keeps the "share_restriction" config in force and the
 * master-slave and share-log configs, and applies the share policy on the activity manager's,
 * package manager's and Instrumentation's hooks.
 */
public class ShareBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    private static final String TAG = "ShareBusiness";
    /**
     * Created lazily in the synchronized getInstance; the proxies reach it through getInstance for
     * the master-slave and share-log checks.
     */
    private static ShareBusiness sInstance;

    /** Count of share logs written under the current config. */
    public int shareLogCount;
    /** The master-slave config. */
    public String masterSlaveConfig;
    /** The share-log config. */
    public String shareLogConfig;

    private ShareConfig config;
    private InstrumentBusinessProxy instrumentProxy;

    public static synchronized ShareBusiness getInstance() {
        if (sInstance == null) {
            sInstance = new ShareBusiness();
        }
        return sInstance;
    }

    @Override
    public void initBusiness() {
        // setShareConfig later replaces this field only; it does not write to ConfigManager.
        config = (ShareConfig) ConfigManager.getConfig("share_restriction");
        SandboxLog.info(TAG, "share business init, config " + config);
        SharePolicy policy = new SharePolicy();
        ShareHandler shareHandler = new ShareHandler(policy);
        com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook activityManagerHook = com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook.getInstance();
        com.garsadex.sdk.sandbox.hook.pm.PackageManagerHook packageManagerHook = com.garsadex.sdk.sandbox.hook.pm.PackageManagerHook.getInstance();
        com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook instrumentationHook = com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook.getInstance();
        // All three installHook calls run while this message is built, before any proxy adds its
        // handlers, so removing the log also removes the installs.
        SandboxLog.info(TAG, "hooks in place: activity manager " + installHook(activityManagerHook)
                + ", package manager " + installHook(packageManagerHook) + ", instrumentation " + installHook(instrumentationHook));
        // One SharePolicy and one ShareHandler are shared by all proxies, so they all apply the
        // same rules.
        new ActivityManagerBusinessProxy(activityManagerHook, shareHandler).initBusiness();
        new PackageManagerBusinessProxy(packageManagerHook, policy, shareHandler).initBusiness();
        instrumentProxy = new InstrumentBusinessProxy(instrumentationHook, policy);
        instrumentProxy.initBusiness();
        new LaunchActivityBusinessProxy(instrumentationHook, activityManagerHook,
                SandboxManager.getContext().getPackageManager(), null).initBusiness();
    }

    @Override
    public void onPolicyUpdated() {
        SandboxLog.info(TAG, "share policy updated, config " + config);
        if (instrumentProxy != null) {
            instrumentProxy.onPolicyUpdated();
        }
    }

    /**
     * @return whether the intent belongs to a master-slave launch
     */
    public boolean isMasterSlaveIntent(Intent intent) {
        // Only the key's presence is checked; the extra's value is never read.
        return intent.hasExtra(SandboxManager.EXTRA_MASTER_SLAVE_UUID_DATA);
    }

    /**
     * @return whether the intent is logged as a share
     */
    public boolean isShareLogIntent(Intent intent) {
        return intent.hasExtra(SandboxManager.EXTRA_SHARELOG_UUID_DATA);
    }

    /**
     * @return the holder of the share config in force
     */
    public ShareBusiness getShareConfigHolder() {
        return this;
    }

    /**
     * Puts the share config in force.
     */
    public void setShareConfig(ShareConfig config) {
        this.config = config;
        onPolicyUpdated();
    }
}
