/*
 * Stand-in for the core SDK's web-inject implementation that the sandbox's web-inject manager is
 * given: the stand-in engine injects nothing into web pages, so it has no business and only logs
 * the config it is told of.
 */
package com.garsadex.sdk.Internal;

import com.garsadex.sdk.sandbox.config.WebInjectConfig;
import com.garsadex.sdk.utils.SFLogN;

public class WebInjectImpl {

    public com.garsadex.sdk.sandbox.common.BaseBusiness getBusiness() {
        return null;
    }

    public void onConfigChanged(WebInjectConfig config) {
        SFLogN.info("WebInject", "config: " + config);
    }
}
