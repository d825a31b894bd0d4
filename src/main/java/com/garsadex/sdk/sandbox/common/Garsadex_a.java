package com.garsadex.sdk.sandbox.common;

import com.garsadex.sdk.sandbox.hook.Hook;

/**
 * A sandbox business: Garsadex_a() starts it, Garsadex_b() is told of a policy update.
 */
public abstract class Garsadex_a {

    public abstract void Garsadex_a();

    public void Garsadex_b() {
    }

    /**
     * Installs the hook unless it is installed already.
     *
     * @return whether the hook is installed
     */
    protected boolean Garsadex_a(Hook hook) {
        if (hook == null) {
            return false;
        }
        return hook.isInstalled() || hook.install();
    }
}
