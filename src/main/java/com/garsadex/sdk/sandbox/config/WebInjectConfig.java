package com.garsadex.sdk.sandbox.config;

/**
 * The web-inject config; the host sets it through ExternConfigManager.updateWebInjectConfig.
 */
public class WebInjectConfig extends ModuleConfig {

    private String sdpAuthUrl;

    public String getSDPAuthUrl() {
        return sdpAuthUrl;
    }

    public void setSDPAuthUrl(String sdpAuthUrl) {
        this.sdpAuthUrl = sdpAuthUrl;
    }

    /**
     * Lets the host switch hooking without a policy. A later policy with "hookEnabled" overrides
     * it.
     */
    public void setHookEnabled(boolean hookEnabled) {
        this.hookEnabled = hookEnabled;
    }
}
