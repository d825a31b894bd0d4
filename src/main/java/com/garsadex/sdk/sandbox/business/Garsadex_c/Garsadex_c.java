package com.garsadex.sdk.sandbox.business.Garsadex_c;

import com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b;

/**
 * The storage volume part of file isolation, on the storage manager's hook.
 */
public class Garsadex_c extends com.garsadex.sdk.sandbox.common.Garsadex_a {

    private final com.garsadex.sdk.sandbox.hook.storage.StorageManagerHook hook;

    public Garsadex_c(com.garsadex.sdk.sandbox.hook.storage.StorageManagerHook hook) {
        this.hook = hook;
    }

    @Override
    public void Garsadex_a() {
        if (hook == null) {
            Garsadex_b.Garsadex_d("StorageVolumeBusiness", "no storage manager hook, skipped");
            return;
        }
        Garsadex_b.Garsadex_c("StorageVolumeBusiness", "storage manager hook in place: " + hook.isInstalled());
    }
}
