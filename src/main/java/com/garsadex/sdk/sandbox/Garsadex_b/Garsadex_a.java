package com.garsadex.sdk.sandbox.Garsadex_b;

import com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.config.WebInjectConfig;

/**
 * The web-inject manager: the engine's web-inject implementation gives the business and is told
 * of "web_inject" config changes.
 */
public class Garsadex_a {

    private static final String TAG = "WebInjectManager";
    private static final Garsadex_a INSTANCE = new Garsadex_a();

    private com.garsadex.sdk.Internal.WebInjectImpl impl;

    public static Garsadex_a Garsadex_f() {
        return INSTANCE;
    }

    public void Garsadex_a(com.garsadex.sdk.Internal.WebInjectImpl impl) {
        this.impl = impl;
    }

    /**
     * @return the web-inject business, or null when the implementation has none
     */
    public com.garsadex.sdk.sandbox.common.Garsadex_a Garsadex_c() {
        return impl == null ? null : impl.getBusiness();
    }

    /**
     * The "web_inject" config has changed.
     */
    public void Garsadex_d() {
        WebInjectConfig config = (WebInjectConfig) ConfigManager.getConfig("web_inject");
        Garsadex_b.Garsadex_c(TAG, "web inject config changed: " + config);
        if (impl != null) {
            impl.onConfigChanged(config);
        }
    }
}
