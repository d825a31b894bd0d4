package com.garsadex.sdk.sandbox.business.file;

import com.garsadex.sdk.sandbox.log.SandboxLog;

/**
 * The storage volume part of file isolation, on the storage manager's hook.
 */
public class StorageVolumeBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    private final com.garsadex.sdk.sandbox.hook.storage.StorageManagerHook hook;

    public StorageVolumeBusiness(com.garsadex.sdk.sandbox.hook.storage.StorageManagerHook hook) {
        this.hook = hook;
    }

    @Override
    public void initBusiness() {
        // A null hook, as passed when the config disables hooks, is logged and skipped; otherwise
        // only the install state is reported.
        if (hook == null) {
            SandboxLog.warning("StorageVolumeBusiness", "no storage manager hook, skipped");
            return;
        }
        SandboxLog.info("StorageVolumeBusiness", "storage manager hook in place: " + hook.isInstalled());
    }
}
