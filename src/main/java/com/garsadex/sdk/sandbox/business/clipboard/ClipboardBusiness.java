/*
 * Installs clipboard hooks and binds clipboard handling modules to them, adding Samsung and MIUI
 * hooks when VendorIdentifyUtils reports such a device. The constructor reads the clipboard config
 * and does all hooking and binding, so this work happens on the first getInstance call.
 * initBusiness, called later by the manager, only starts whichever bound modules exist: default
 * first, then Samsung, then MIUI. The Samsung module is built on top of the default module rather
 * than standing alone.
 */
package com.garsadex.sdk.sandbox.business.clipboard;

import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.utils.VendorIdentifyUtils;

public class ClipboardBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {



    /**
     * Lazily created singleton; getInstance creates it under the class lock and reads it back
     * outside the lock.
     */
    public static ClipboardBusiness instance;

    public DefaultClipBusinessV29 defaultClipBusiness;
    public ClipBusinessHookB sangsungClipBusiness;
    public MiuiClipboardBusiness miuiClipBusiness;

    public com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook defaultClipboard;
    public com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook sangsungClipboard;
    public com.garsadex.sdk.sandbox.hook.clipboard.MiuiClipboardHook miuiClipboard;

    public com.garsadex.sdk.sandbox.config.ClipboardConfig config;

    public ClipboardBusiness() {
        // The cast assumes the config stored under the clipboard key is a ClipboardConfig; any
        // other type throws ClassCastException here, inside getInstance.
        config = (com.garsadex.sdk.sandbox.config.ClipboardConfig) ConfigManager.getConfig("clipboard");
        initHooks();
    }

    public static ClipboardBusiness getInstance() {
        synchronized (ClipboardBusiness.class) {
            if (instance == null) {
                instance = new ClipboardBusiness();
            }
        }
        return instance;
    }


    private void initHooks() {
        com.garsadex.sdk.sandbox.common.Preconditions.checkNotNull(config);
        // A disabled config returns before any binding, leaving all businesses null and making
        // initBusiness a no-op.
        if (!config.isHookEnabled()) {
            SandboxLog.warning("ClipboardBusiness", "hook clip invalid by config");
            return;
        } else {
            SandboxLog.info("ClipboardBusiness", "hook clip valid by config," + config.toString());

        }
        //hook default clipboard
        defaultClipboard = com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook.getInstance();
        // A failed install is only logged; the hook field stays set, so the default module is
        // still bound to it below.
        if (installHook(defaultClipboard)) {
            SandboxLog.info("ClipboardBusiness", "hook default clipboard success");
        } else {
            SandboxLog.warn("ClipboardBusiness", "hook default clipboard failed");

        }
        //hook sangsung clipboard
        if (VendorIdentifyUtils.isSansungMobile()) {
            sangsungClipboard = com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook.getInstance();
            if (installHook(sangsungClipboard)) {
                SandboxLog.info("ClipboardBusiness", "hook sangsung clipboard success");
            } else {
                SandboxLog.warn("ClipboardBusiness", "hook sangsung clipboard failed");
            }
        }
        //hook miui clipboard
        if (VendorIdentifyUtils.isMiuiMobile()) {
            miuiClipboard = com.garsadex.sdk.sandbox.hook.clipboard.MiuiClipboardHook.getInstance();
            if (installHook(miuiClipboard)) {
                SandboxLog.info("ClipboardBusiness", "hook miui clipboard success");
            } else {
                SandboxLog.warn("ClipboardBusiness", "hook miui clipboard failed");
            }
        }
        bindBusinesses();
    }

    private void bindBusinesses() {
        // Bound unconditionally, since defaultClipboard is always assigned once hooking is
        // enabled.
        defaultClipBusiness = DefaultClipBusinessV29.getInstance(defaultClipboard);
        if (sangsungClipboard != null) {
            // The Samsung module receives the default module as well as its own hook.
            sangsungClipBusiness = ClipBusinessHookB.getInstance(defaultClipBusiness, sangsungClipboard);
        }
        if (miuiClipboard != null) {
            // MiuiClipboardBusiness is a shared singleton, so if it already exists this returns
            // that instance with its original hook and ignores miuiClipboard.
            miuiClipBusiness =  MiuiClipboardBusiness.getInstance(miuiClipboard);
        }

    }

    @Override
    public void initBusiness() {
        // Each null check covers two cases: a disabled config, where nothing was bound, and a
        // vendor module that was never created.
        if (defaultClipBusiness != null) {
            defaultClipBusiness.initBusiness();
            SandboxLog.info("ClipboardBusiness", "default clip business initBusiness called");
        }

        if (sangsungClipBusiness != null) {
            sangsungClipBusiness.initBusiness();
            SandboxLog.info("ClipboardBusiness", "default clip business sangsun clip initBusiness called");
        }

        if (miuiClipBusiness != null) {
            miuiClipBusiness.initBusiness();
            SandboxLog.info("ClipboardBusiness", "default clip business miui clip initBusiness called");
        }
    }


}
