package com.garsadex.sdk.sandbox.webinject;

import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.config.WebInjectConfig;

/**
 * The web-inject manager: the engine's web-inject implementation gives the business and is told
 * of "web_inject" config changes.
 */
public class WebInjectManager {

    private static final String TAG = "WebInjectManager";
    private static final WebInjectManager INSTANCE = new WebInjectManager();

    /**
     * This is null until register is called. Until then getBusiness returns null and config
     * changes are only logged.
     */
    private com.garsadex.sdk.Internal.WebInjectImpl impl;

    public static WebInjectManager getInstance() {
        return INSTANCE;
    }

    public void register(com.garsadex.sdk.Internal.WebInjectImpl impl) {
        this.impl = impl;
    }

    /**
     * @return the web-inject business, or null when the implementation has none
     */
    public com.garsadex.sdk.sandbox.common.BaseBusiness getBusiness() {
        return impl == null ? null : impl.getBusiness();
    }

    /**
     * The "web_inject" config has changed.
     */
    public void onConfigChanged() {
        // The cast requires the "web_inject" config to be a WebInjectConfig; any other type throws
        // ClassCastException.
        WebInjectConfig config = (WebInjectConfig) ConfigManager.getConfig("web_inject");
        SandboxLog.info(TAG, "web inject config changed: " + config);
        if (impl != null) {
            impl.onConfigChanged(config);
        }
    }
}
