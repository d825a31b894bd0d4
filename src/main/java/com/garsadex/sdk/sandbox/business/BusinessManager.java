package com.garsadex.sdk.sandbox.business;

import android.os.Build;
import android.os.Looper;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b;
import com.garsadex.sdk.sandbox.business.Garsadex_b.ClipboardBusiness;
import com.garsadex.sdk.sandbox.business.Garsadex_b.WatermarkClipboardBusiness;
import com.garsadex.sdk.sandbox.business.Garsadex_f.Garsadex_f;
import com.garsadex.sdk.sandbox.business.Garsadex_h.Garsadex_c;
import com.garsadex.sdk.sandbox.common.Garsadex_a;

import java.util.ArrayList;
import java.util.List;

public final class BusinessManager {
    public static final BusinessManager INSTANCE = new BusinessManager();
    public static final List<Garsadex_a> businessList = new ArrayList<>();

    public static List getBusinessList() {
        return businessList;
    }

    /**
     * Runs only the one-time registration; calling it twice adds every business again, because
     * addBusiness does not check for duplicates.
     */
    public static void init() {
        INSTANCE.addAllBusiness();
    }

    /**
     * Order matters: each business is initialised as soon as it is added, so earlier ones are set
     * up before later ones are even looked up.
     */
    private void addAllBusiness() {
        addBusiness(Garsadex_f.Garsadex_c());
        Garsadex_b.Garsadex_c("BusinessManager", "ShareBusiness addBusiness done");
        addBusiness(com.garsadex.sdk.sandbox.business.Garsadex_e.ScreenCaptureBusiness.getInstance());
        Garsadex_b.Garsadex_c("BusinessManager", "ScreenCaptureBusiness addBusiness done");
        // API 29 and above gets ClipboardBusiness, older releases get WatermarkClipboardBusiness;
        // exactly one clipboard business is ever registered.
        if (Build.VERSION.SDK_INT >= 29) {
            addBusiness(ClipboardBusiness.getInstance());
        } else {
            addBusiness(WatermarkClipboardBusiness.getInstance());
        }
        Garsadex_b.Garsadex_c("BusinessManager", "ClipboardBusiness addBusiness done");
        addBusiness(com.garsadex.sdk.sandbox.business.Garsadex_g.Garsadex_a.Garsadex_c());
        Garsadex_b.Garsadex_c("BusinessManager", "ShortCutBusiness addBusiness done");
        addBusiness(com.garsadex.sdk.sandbox.business.Garsadex_d.PassThroughBusiness.getInstance());
        Garsadex_b.Garsadex_c("BusinessManager", "RecentListBlurBusiness addBusiness done");
        addBusiness(Garsadex_c.Garsadex_d());
        Garsadex_b.Garsadex_c("BusinessManager", "WaterMarkBusiness addBusiness done");
        // This provider may return null; the null is logged and skipped here rather than relying
        // on addBusiness's generic rejection.
        Garsadex_a webInjectBusiness = com.garsadex.sdk.sandbox.Garsadex_b.Garsadex_a.Garsadex_f().Garsadex_c();
        if (webInjectBusiness != null) {
            addBusiness(webInjectBusiness);
        } else {
            Garsadex_b.Garsadex_d("BusinessManager", "webInjectBusiness is null, ignored");
        }
        Garsadex_b.Garsadex_c("BusinessManager", "WebInjectBusiness addBusiness done");
        addBusiness(com.garsadex.sdk.sandbox.business.Garsadex_c.Garsadex_b.Garsadex_c());
        Garsadex_b.Garsadex_c("BusinessManager", "FileBusiness addBusiness done");
    }

    public static void updateEmmPolicy() {
        Garsadex_b.Garsadex_c("BusinessManager", "BusinessManager updateEmmPolicy call");
        //EMM策略下发有可能在子线程调用，切换到主线程操作
        synchronized (BusinessManager.class) {
            // When already on the main thread, policy updates run synchronously, so callers on the
            // main thread see them applied before this returns.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                for (int i = 0; i < businessList.size(); i++) {
                    businessList.get(i).Garsadex_b();
                }
            } else {
                // Off the main thread the update is only queued, so this method returns before any
                // business has seen the new policy.
                SandboxManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is read again when the task runs, so businesses added between
                        // posting and running are also updated.
                        for (int i = 0; i < getBusinessList().size(); i++) {
                            ((Garsadex_a) getBusinessList().get(i)).Garsadex_b();
                        }
                    }
                });
            }
        }
    }


    /**
     * Null is rejected with a log. A non-null business is listed before its init runs, so the list
     * already holds it if init throws.
     */
    private void addBusiness(Garsadex_a business) {
        if (business != null) {
            businessList.add(business);
            business.Garsadex_a();
        } else {
            Garsadex_b.Garsadex_b("BusinessManager", "addBusiness arg invalid");
        }
        Garsadex_b.Garsadex_b("BusinessManager", "addBusiness size:[%d]", businessList.size());
    }


}
