package com.garsadex.sdk.sandbox.business.Garsadex_f;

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
public class Garsadex_f extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    private static final String TAG = "ShareBusiness";
    private static Garsadex_f sInstance;

    /** Count of share logs written under the current config. */
    public int Garsadex_q;
    /** The master-slave config. */
    public String Garsadex_p;
    /** The share-log config. */
    public String Garsadex_o;

    private ShareConfig config;
    private InstrumentBusinessProxy instrumentProxy;

    public static synchronized Garsadex_f Garsadex_c() {
        if (sInstance == null) {
            sInstance = new Garsadex_f();
        }
        return sInstance;
    }

    @Override
    public void initBusiness() {
        config = (ShareConfig) ConfigManager.getConfig("share_restriction");
        SandboxLog.info(TAG, "share business init, config " + config);
        Garsadex_i policy = new Garsadex_i();
        Garsadex_j shareHandler = new Garsadex_j(policy);
        com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook activityManagerHook = com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook.getInstance();
        com.garsadex.sdk.sandbox.hook.pm.PackageManagerHook packageManagerHook = com.garsadex.sdk.sandbox.hook.pm.PackageManagerHook.getInstance();
        com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook instrumentationHook = com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook.getInstance();
        SandboxLog.info(TAG, "hooks in place: activity manager " + installHook(activityManagerHook)
                + ", package manager " + installHook(packageManagerHook) + ", instrumentation " + installHook(instrumentationHook));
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
    public boolean Garsadex_b(Intent intent) {
        return intent.hasExtra(SandboxManager.EXTRA_MASTER_SLAVE_UUID_DATA);
    }

    /**
     * @return whether the intent is logged as a share
     */
    public boolean Garsadex_a(Intent intent) {
        return intent.hasExtra(SandboxManager.EXTRA_SHARELOG_UUID_DATA);
    }

    /**
     * @return the holder of the share config in force
     */
    public Garsadex_f Garsadex_d() {
        return this;
    }

    /**
     * Puts the share config in force.
     */
    public void Garsadex_a(ShareConfig config) {
        this.config = config;
        onPolicyUpdated();
    }
}
