package com.garsadex.sdk.sandbox.business.Garsadex_b;

import com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.utils.VendorIdentifyUtils;

/**
 * Clipboard business used on API 29 and above. It mirrors WatermarkClipboardBusiness but binds
 * different default and Samsung business types.
 */
public class ClipboardBusiness extends com.garsadex.sdk.sandbox.common.Garsadex_a {



    public static ClipboardBusiness instance;

    public DefaultClipBusinessV29 defaultClipBusiness;
    public ClipBusinessHookB sangsungClipBusiness;
    public MiuiClipboardBusiness miuiClipBusiness;

    public com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook defaultClipboard;
    public com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook sangsungClipboard;
    public com.garsadex.sdk.sandbox.hook.clipboard.MiuiClipboardHook miuiClipboard;

    public com.garsadex.sdk.sandbox.config.Garsadex_a config;

    public ClipboardBusiness() {
        config = (com.garsadex.sdk.sandbox.config.Garsadex_a) ConfigManager.getConfig("clipboard");
        initHooks();
    }

    /**
     * Lazy singleton under the class lock; construction installs the hooks exactly once per
     * process.
     */
    public static ClipboardBusiness getInstance() {
        synchronized (ClipboardBusiness.class) {
            if (instance == null) {
                instance = new ClipboardBusiness();
            }
        }
        return instance;
    }


    private void initHooks() {
        // Applied to the config before the enable check, so a null config fails here.
        com.garsadex.sdk.sandbox.common.Garsadex_e.Garsadex_a(config);
        // A disabled config returns before any binding, leaving all businesses null and making
        // Garsadex_a a no-op.
        if (!config.isHookEnabled()) {
            Garsadex_b.Garsadex_d("ClipboardBusiness", "hook clip invalid by config");
            return;
        } else {
            Garsadex_b.Garsadex_c("ClipboardBusiness", "hook clip valid by config," + config.toString());

        }
        //hook default clipboard
        defaultClipboard = com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook.getInstance();
        // A hook failure only logs; the default clipboard is still bound below.
        if (Garsadex_a(defaultClipboard)) {
            Garsadex_b.Garsadex_c("ClipboardBusiness", "hook default clipboard success");
        } else {
            Garsadex_b.Garsadex_b("ClipboardBusiness", "hook default clipboard failed");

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
        // Must come before the Samsung binding, which takes this default business as its base.
        defaultClipBusiness = DefaultClipBusinessV29.getInstance(defaultClipboard);
        if (sangsungClipboard != null) {
            sangsungClipBusiness = ClipBusinessHookB.getInstance(defaultClipBusiness, sangsungClipboard);
        }
        if (miuiClipboard != null) {
            // Shares the singleton with WatermarkClipboardBusiness; whichever class creates it
            // first decides which clipboard it holds.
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
