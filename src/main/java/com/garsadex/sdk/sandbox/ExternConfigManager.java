/*
 * Applies externally supplied share and web-inject settings to the config objects already
 * registered in ConfigManager under "share_restriction" and "web_inject", then tells the owning
 * business to reload. The incoming objects are only read for their fields, while the registered
 * instances are changed in place. Both updates stop early when nothing is registered yet, so they
 * take effect only after ConfigManager holds its configs. Access goes through a lazily created
 * holder singleton.
 */
package com.garsadex.sdk.sandbox;

import com.garsadex.sdk.sandbox.webinject.WebInjectManager;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.business.share.ShareBusiness;
import com.garsadex.sdk.sandbox.common.Preconditions;
import com.garsadex.sdk.sandbox.config.ShareConfig;
import com.garsadex.sdk.sandbox.config.WebInjectConfig;

public class ExternConfigManager {
    public static final String TAG = "ExternConfigManager";

    public ExternConfigManager() {
    }

    public static ExternConfigManager getInstance() {
        return ExternConfigManager.SingletonHolder.INSTANCE;
    }

    /**
     * A null argument or a missing registered config only logs a warning and returns, leaving the
     * policy unchanged.
     */
    public void updateShareConfig(ShareConfig shareConfig) {
        if (shareConfig == null) {
            com.garsadex.sdk.sandbox.log.SandboxLog.warn(TAG, "updateShareConfig need do nothing", "shareConfig is null");
            return;
        }

        ShareConfig config = (ShareConfig) ConfigManager.getConfig("share_restriction");
        if (config == null) {
            com.garsadex.sdk.sandbox.log.SandboxLog.warn(TAG, "updateShareConfig need do nothing", "config is null");
            return;
        }

        config.setRedirectActivityName(shareConfig.getRedirectActivityName());

        config.setActivityRedirectEnabled(shareConfig.isActivityRedirectEnabled());

        config.addNoRedirectActivity(shareConfig.getNoRedirectActivities());

        config.setSaveUserActivityTokenCallback(shareConfig.getSaveUserActivityTokenCallback());

        // The notification comes last, so ShareBusiness sees all four copied fields.
        ShareBusiness.getInstance().onPolicyUpdated();

    }

    public void updateWebInjectConfig(WebInjectConfig webInjectConfig) {
        // Unlike updateShareConfig, a null argument here goes through Preconditions.checkNotNull
        // instead of being logged and ignored.
        Preconditions.checkNotNull(webInjectConfig, "updateWebInjectConfig failed!webInjectConfig is null!");

        WebInjectConfig webInjectConfigTemp = (WebInjectConfig) ConfigManager.getConfig("web_inject");
        if (webInjectConfigTemp == null) {
            com.garsadex.sdk.sandbox.log.SandboxLog.warn(TAG, "updateWebInjectConfig need do nothing", "config is null");
            return;
        }

        webInjectConfigTemp.setEnabled(webInjectConfig.isEnabled());
        webInjectConfigTemp.setSDPAuthUrl(webInjectConfig.getSDPAuthUrl());
        webInjectConfigTemp.setHookEnabled(webInjectConfig.isHookEnabled());
        WebInjectManager.getInstance().onConfigChanged();
    }

    /**
     * INSTANCE is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    public static class SingletonHolder {
        public static final ExternConfigManager INSTANCE = new ExternConfigManager();
    }
}
