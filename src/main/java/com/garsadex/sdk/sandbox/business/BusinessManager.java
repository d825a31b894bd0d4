/*
 * Registers the sandbox's feature modules in a fixed order into one shared static list, then fans
 * policy changes out to them. init gets each module from its singleton accessor, appends it and at
 * once calls its initBusiness, choosing one of two clipboard modules by the device's API level.
 * updateEmmPolicy later walks the same list in registration order and calls onPolicyUpdated on
 * each entry on the main thread. A second init call appends the same singletons again and reruns
 * their initBusiness, since nothing checks for duplicates.
 */
package com.garsadex.sdk.sandbox.business;

import android.os.Build;
import android.os.Looper;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.business.clipboard.ClipboardBusiness;
import com.garsadex.sdk.sandbox.business.clipboard.WatermarkClipboardBusiness;
import com.garsadex.sdk.sandbox.business.share.ShareBusiness;
import com.garsadex.sdk.sandbox.business.watermark.WaterMarkBusiness;
import com.garsadex.sdk.sandbox.common.BaseBusiness;

import java.util.ArrayList;
import java.util.List;

public final class BusinessManager {
    /**
     * Only used by init to reach the private registration method; the list itself is static.
     */
    public static final BusinessManager INSTANCE = new BusinessManager();
    public static final List<BaseBusiness> businessList = new ArrayList<>();

    /**
     * Returns the live list, not a copy, and as a raw List, so callers must cast entries back to
     * BaseBusiness.
     */
    public static List getBusinessList() {
        return businessList;
    }

    public static void init() {
        INSTANCE.addAllBusiness();
    }

    private void addAllBusiness() {
        addBusiness(ShareBusiness.getInstance());
        SandboxLog.info("BusinessManager", "ShareBusiness addBusiness done");
        addBusiness(com.garsadex.sdk.sandbox.business.capture.ScreenCaptureBusiness.getInstance());
        SandboxLog.info("BusinessManager", "ScreenCaptureBusiness addBusiness done");
        // API 29 and above get ClipboardBusiness and older releases get
        // WatermarkClipboardBusiness, so exactly one clipboard module is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            addBusiness(ClipboardBusiness.getInstance());
        } else {
            addBusiness(WatermarkClipboardBusiness.getInstance());
        }
        SandboxLog.info("BusinessManager", "ClipboardBusiness addBusiness done");
        addBusiness(com.garsadex.sdk.sandbox.business.shortcut.ShortCutBusiness.getInstance());
        SandboxLog.info("BusinessManager", "ShortCutBusiness addBusiness done");
        addBusiness(com.garsadex.sdk.sandbox.business.recent.PassThroughBusiness.getInstance());
        SandboxLog.info("BusinessManager", "RecentListBlurBusiness addBusiness done");
        addBusiness(WaterMarkBusiness.getInstance());
        SandboxLog.info("BusinessManager", "WaterMarkBusiness addBusiness done");
        // The web inject manager may return no business; the explicit check logs a specific
        // warning, and the done message below is written either way.
        BaseBusiness webInjectBusiness = com.garsadex.sdk.sandbox.webinject.WebInjectManager.getInstance().getBusiness();
        if (webInjectBusiness != null) {
            addBusiness(webInjectBusiness);
        } else {
            SandboxLog.warning("BusinessManager", "webInjectBusiness is null, ignored");
        }
        SandboxLog.info("BusinessManager", "WebInjectBusiness addBusiness done");
        addBusiness(com.garsadex.sdk.sandbox.business.file.FileBusiness.getInstance());
        SandboxLog.info("BusinessManager", "FileBusiness addBusiness done");
    }

    public static void updateEmmPolicy() {
        SandboxLog.info("BusinessManager", "BusinessManager updateEmmPolicy call");
        //EMM策略下发有可能在子线程调用，切换到主线程操作
        synchronized (BusinessManager.class) {
            // On the main thread the loop runs at once, while the class lock is held.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                for (int i = 0; i < businessList.size(); i++) {
                    businessList.get(i).onPolicyUpdated();
                }
            } else {
                // Off the main thread the lock only covers posting; the loop itself runs later on
                // the main thread, after this method has returned.
                SandboxManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < getBusinessList().size(); i++) {
                            ((BaseBusiness) getBusinessList().get(i)).onPolicyUpdated();
                        }
                    }
                });
            }
        }
    }


    private void addBusiness(BaseBusiness business) {
        if (business != null) {
            businessList.add(business);
            // The module is added before initBusiness runs, so it stays in the list even if its
            // initialisation throws.
            business.initBusiness();
        } else {
            SandboxLog.warn("BusinessManager", "addBusiness arg invalid");
        }
        // The size is logged on both paths, so a null argument shows up as an unchanged count.
        SandboxLog.warn("BusinessManager", "addBusiness size:[%d]", businessList.size());
    }


}
