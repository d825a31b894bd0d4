/*
 * Follows the same hook-then-bind flow as ClipboardBusiness, but binds DefaultClipBusiness and
 * ClipBusinessHookA instead of DefaultClipBusinessV29 and ClipBusinessHookB. It reads the
 * clipboard config, hooks the default clipboard, and also hooks the Samsung and MIUI clipboards
 * when the vendor checks match. It then binds one module for each hook field that was set.
 * initBusiness starts them in default, Samsung, MIUI order and skips any left null. The MIUI
 * module is the same shared singleton the other clipboard class uses, so whichever class creates
 * it first fixes its hook.
 */
package com.garsadex.sdk.sandbox.business.clipboard;

import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.utils.VendorIdentifyUtils;

/**
 * Clipboard business used below API 29. Hooks are installed in the constructor, but the bound
 * businesses only start when the manager calls initBusiness.
 */
public class WatermarkClipboardBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {



    public static WatermarkClipboardBusiness instance;

    public DefaultClipBusiness defaultClipBusiness;
    public ClipBusinessHookA sangsungClipBusiness;
    public MiuiClipboardBusiness miuiClipBusiness;
    public com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook defaultClipboard;
    public com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook sangsungClipboard;
    public com.garsadex.sdk.sandbox.hook.clipboard.MiuiClipboardHook miuiClipboard;

    public com.garsadex.sdk.sandbox.config.ClipboardConfig config;

    public WatermarkClipboardBusiness() {
        // Throws ClassCastException inside getInstance if the clipboard entry is not a
        // ClipboardConfig; a null config fails the check at the start of initHooks.
        config = (com.garsadex.sdk.sandbox.config.ClipboardConfig) ConfigManager.getConfig("clipboard");
        initHooks();
    }

    /**
     * Creation, and the hooking it triggers, happen once under the class lock; later calls just
     * return the instance.
     */
    public static WatermarkClipboardBusiness getInstance() {
        synchronized (WatermarkClipboardBusiness.class) {
            if (instance == null) {
                instance = new WatermarkClipboardBusiness();
            }
        }
        return instance;
    }


    private void initHooks() {
        com.garsadex.sdk.sandbox.common.Preconditions.checkNotNull(config);
        // With hooking disabled nothing is hooked or bound, so every business field stays null and
        // initBusiness does nothing.
        if (!config.isHookEnabled()) {
            SandboxLog.warning("ClipboardBusiness", "hook clip invalid by config");
            return;
        } else {
            SandboxLog.info("ClipboardBusiness", "hook clip valid by config," + config.toString());

        }
        //hook default clipboard
        defaultClipboard = com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook.getInstance();
        // Logged with the same ClipboardBusiness tag as the API 29 class; only this failure
        // message mentions watermark, which tells the two apart in logs.
        if (installHook(defaultClipboard)) {
            SandboxLog.info("ClipboardBusiness", "hook default clipboard success");
        } else {
            SandboxLog.warn("ClipboardBusiness", "hook default clipboard watermark failed");

        }
        //hook sangsung clipboard
        if (VendorIdentifyUtils.isSansungMobile()) {
            // Assigned before installing, so a failed install still leaves the field set and a
            // Samsung module is bound to it.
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
        // Always bound once hooking is enabled; the Samsung module below is handed this default
        // module too.
        defaultClipBusiness = DefaultClipBusiness.getInstance(defaultClipboard);
        if (sangsungClipboard != null) {
            sangsungClipBusiness = ClipBusinessHookA.getInstance(defaultClipBusiness, sangsungClipboard);
        }
        if (miuiClipboard != null) {
            miuiClipBusiness =  MiuiClipboardBusiness.getInstance(miuiClipboard);
        }
    }

    @Override
    public void initBusiness() {
        // Called by BusinessManager right after registration; a repeated call reruns each bound
        // module's initBusiness.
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
