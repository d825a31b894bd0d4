package com.garsadex.sdk.sandbox.business.Garsadex_b;

import com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.utils.VendorIdentifyUtils;

/**
 * Clipboard business used below API 29. Hooks are installed in the constructor, but the bound
 * businesses only start when the manager calls Garsadex_a.
 */
public class WatermarkClipboardBusiness extends com.garsadex.sdk.sandbox.common.Garsadex_a {



    public static WatermarkClipboardBusiness instance;

    public DefaultClipBusiness defaultClipBusiness;
    public ClipBusinessHookA sangsungClipBusiness;
    public MiuiClipboardBusiness miuiClipBusiness;
    public com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook defaultClipboard;
    public com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook sangsungClipboard;
    public com.garsadex.sdk.sandbox.hook.clipboard.MiuiClipboardHook miuiClipboard;

    public com.garsadex.sdk.sandbox.config.Garsadex_a config;

    public WatermarkClipboardBusiness() {
        config = (com.garsadex.sdk.sandbox.config.Garsadex_a) ConfigManager.getConfig("clipboard");
        initHooks();
    }

    /**
     * Lazy singleton guarded by the class lock; the first call installs the hooks, and later calls
     * return that same instance.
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
        // Runs on the config before isHookEnabled is read, so the config must be non-null at this
        // point.
        com.garsadex.sdk.sandbox.common.Garsadex_e.Garsadex_a(config);
        // With hooking disabled nothing is hooked or bound, so every business field stays null and
        // Garsadex_a does nothing.
        if (!config.isHookEnabled()) {
            Garsadex_b.Garsadex_d("ClipboardBusiness", "hook clip invalid by config");
            return;
        } else {
            Garsadex_b.Garsadex_c("ClipboardBusiness", "hook clip valid by config," + config.toString());

        }
        //hook default clipboard
        defaultClipboard = com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook.getInstance();
        // A failed default hook is only logged; binding still happens afterwards with that
        // clipboard object.
        if (Garsadex_a(defaultClipboard)) {
            Garsadex_b.Garsadex_c("ClipboardBusiness", "hook default clipboard success");
        } else {
            Garsadex_b.Garsadex_b("ClipboardBusiness", "hook default clipboard watermark failed");

        }
        //hook sangsung clipboard
        if (VendorIdentifyUtils.isSansungMobile()) {
            sangsungClipboard = com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook.getInstance();
            if (Garsadex_a(sangsungClipboard)) {
                Garsadex_b.Garsadex_c("ClipboardBusiness", "hook sangsung clipboard success");
            } else {
                Garsadex_b.Garsadex_b("ClipboardBusiness", "hook sangsung clipboard failed");
            }
        }
        //hook miui clipboard
        if (VendorIdentifyUtils.isMiuiMobile()) {
            miuiClipboard = com.garsadex.sdk.sandbox.hook.clipboard.MiuiClipboardHook.getInstance();
            if (Garsadex_a(miuiClipboard)) {
                Garsadex_b.Garsadex_c("ClipboardBusiness", "hook miui clipboard success");
            } else {
                Garsadex_b.Garsadex_b("ClipboardBusiness", "hook miui clipboard failed");
            }
        }
        bindBusinesses();
    }

    private void bindBusinesses() {
        // The default business is always bound once hooks are enabled. The Samsung business is
        // built on top of it, so it must be created first.
        defaultClipBusiness = DefaultClipBusiness.getInstance(defaultClipboard);
        if (sangsungClipboard != null) {
            sangsungClipBusiness = ClipBusinessHookA.getInstance(defaultClipBusiness, sangsungClipboard);
        }
        if (miuiClipboard != null) {
            // MIUI business is a process-wide singleton shared with ClipboardBusiness; the
            // clipboard passed in is used only by the first caller.
            miuiClipBusiness =  MiuiClipboardBusiness.getInstance(miuiClipboard);
        }
    }

    @Override
    public void Garsadex_a() {
        if (defaultClipBusiness != null) {
            defaultClipBusiness.Garsadex_a();
            Garsadex_b.Garsadex_c("ClipboardBusiness", "default clip business initBusiness called");
        }

        if (sangsungClipBusiness != null) {
            sangsungClipBusiness.Garsadex_a();
            Garsadex_b.Garsadex_c("ClipboardBusiness", "default clip business sangsun clip initBusiness called");
        }

        if (miuiClipBusiness != null) {
            miuiClipBusiness.Garsadex_a();
            Garsadex_b.Garsadex_c("ClipboardBusiness", "default clip business miui clip initBusiness called");
        }
    }


}
