/*
 * Shows a popup for a blocked network rule hit, with at most one popup open at a time per manager.
 * showNetRuleForbidToast checks the showing flag, resolves the top activity's decor view, and
 * posts work to that view's queue. The posted work parses the JSON into NetForbidInfo and builds a
 * PopupToast on the UI thread. showing is set just before the popup opens and cleared by its
 * dismiss listener or on an exception, so calls made in between return early.
 */
package com.garsadex.sdk.netruletoast;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.netruletoast.bean.NetForbidInfo;
import com.garsadex.sdk.netruletoast.view.PopupToast;
import com.garsadex.sdk.utils.SFLogN;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetRuleToastManager {

    public final String forbidAddressKey = "forbidAddress";


    /**
     * The JVM initialises this class once, on first access, so INSTANCE is created exactly once
     * without locking.
     */
    public static final class InstanceHolder {
        public static final NetRuleToastManager INSTANCE = new NetRuleToastManager();

        public static NetRuleToastManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Read on the caller's thread and written on the UI thread inside the posted runnable, hence
     * atomic.
     */
    public AtomicBoolean showing = new AtomicBoolean(false);

    /**
     * The constructor is public, so an instance made here has its own showing flag, separate from
     * the singleton's.
     */
    public NetRuleToastManager() {
    }

    public static NetRuleToastManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Any missing step (top activity, window or decor view) logs an error and drops the request;
     * nothing is queued for later.
     */
    public void showNetRuleForbidToast(final String forbidAddressJson) {

        SFLogN.info("SdpNetRuleToastManager", "showNetRuleForbidToast start address: " + forbidAddressJson);
        if (showing.get()) {
            SFLogN.info("SdpNetRuleToastManager", "toast is showing");
            return;
        }

        // A null result, for example when no activity is tracked as being in front, ends the call
        // here.
        final Activity topActivity = Foreground.get().getTopActivity();
        if (topActivity == null) {
            SFLogN.error2("SdpNetRuleToastManager", "showNetRuleForbidToast fail", "topActivity is null");
            return;
        }

        Window window = topActivity.getWindow();
        if (window == null) {
            SFLogN.error2("SdpNetRuleToastManager", "showNetRuleForbidToast fail", "window is null");
            return;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            SFLogN.error2("SdpNetRuleToastManager", "showNetRuleForbidToast fail", "decorView is null");
            return;
        }

        // Posting moves the parse and popup creation onto the thread that owns the view, which is
        // the UI thread.
        decorView.post(new Runnable() {
            @Override
            public void run() {

                if (topActivity == null) {
                    SFLogN.error2("SdpNetRuleToastManager", "showNetRuleForbidToast fail", "topActivity is null or not focus");
                    return;
                }
                try {
                    // Gson returns null for null or empty input, which goes to the else branch;
                    // malformed JSON or a non-object value throws and reaches the catch.
                    final NetForbidInfo info = new Gson().fromJson(forbidAddressJson, NetForbidInfo.class);
                    if (info != null) {
                        // The flag is set before show(), so a call that runs after this point is
                        // rejected until onDismiss clears it.
                        showing.set(true);
                        PopupToast toast = new PopupToast(topActivity, info);
                        toast.setOnDismissListener(new PopupToast.DismissListener() {
                            @Override
                            public void onDismiss() {
                                SFLogN.info("SdpNetRuleToastManager", "showNetRuleForbidToast dismiss: " + info.getForbidAddress());
                                showing.set(false);
                            }
                        });
                        SFLogN.info("SdpNetRuleToastManager", "showNetRuleForbidToast show: " + info.getForbidAddress());
                        toast.show();
                    } else {
                        SFLogN.warn2("SdpNetRuleToastManager", "showNetRuleForbidToast is fail", "showNetRuleForbidToast jsonParse is not JsonObject");
                    }
                } catch (Exception e) {
                    SFLogN.warn("SdpNetRuleToastManager", "showNetRuleForbidToast Exception", e);
                    // No toast is showing after a failure, so the next rule hit may show one.
                    showing.set(false);
                }
            }
        });

    }

}
