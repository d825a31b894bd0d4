package com.garsadex.sdk.sandbox.common;

import com.garsadex.sdk.sandbox.hook.Hook;

/**
 * A sandbox business: initBusiness() starts it, onPolicyUpdated() is told of a policy update.
 */
public abstract class BaseBusiness {

    public abstract void initBusiness();

    public void onPolicyUpdated() {
    }

    /**
     * Installs the hook unless it is installed already.
     *
     * @return whether the hook is installed
     */
    protected boolean installHook(Hook hook) {
        if (hook == null) {
            return false;
        }
        // install() runs only when isInstalled() is false, so calling this again does not install
        // a second replacement.
        return hook.isInstalled() || hook.install();
    }
}
