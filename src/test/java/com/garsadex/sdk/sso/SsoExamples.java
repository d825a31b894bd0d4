package com.garsadex.sdk.sso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputFilter;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.base.SFAuthMode;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.sso.ui.ForegroundTracker;
import com.garsadex.sdk.sso.ui.dialog.ContentDialog;
import com.garsadex.sdk.sso.common.UiResources;
import com.garsadex.sdk.sso.ui.dialog.MessageDialog;
import com.garsadex.sdk.sso.adapter.ISsoDataProvider;
import com.garsadex.sdk.sso.chromium.ChromeSsoManager;
import com.garsadex.sdk.sso.chromium.SsoListener;
import com.garsadex.sdk.sso.web.WebViewSSOMonitor;

import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.chromium.chrome.browser.tab.Tab;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/**
 * By-hand runs of the SSO jobs, each a static METHOD(Activity) called from a README snippet
 * (mvn -q -B test-compile exec:java -Dsnippet=FILE, native stand-in on the library path):
 * info, verify, dialogs, foreground, webview on a started activity; chrome on an
 * org.chromium.chrome.browser.ChromeTabbedActivity
 */
public class SsoExamples {

    /**
     * Provider whose fields tests flip directly. By default SSO and WebView SSO are on, and both
     * platform lists are empty.
     */
    public static class Provider implements ISsoDataProvider {
        public boolean on = true;
        public boolean web = true;
        /**
         * Each platform field is a JSON list carried as a string inside the outer JSON.
         */
        public String info = "{\"ssoPad\":\"[]\",\"ssoPhone\":\"[]\"}";
        public boolean ssoEnabled() { return on; }
        public boolean webViewSsoEnabled() { return web; }
        public String getAppId() { return "app1"; }
        public String ssoGetSsoInfo() { return info; }
    }

    /** Signs alice in at the gateway stand-in. */
    public static SFSecuritySDK signIn(Activity activity) {
        // The SDK is registered with the factory, so later lookups through the factory find this
        // signed-in instance.
        SFSecuritySDK sdk = new SFSecuritySDK();
        sdk.initSDK(activity.getApplication(), SFSDKType.SDK_TYPE_SDP, SFSDKMode.MODE_DEFAULT, 0, null);
        SFSecuritySDKFactory.getInstance().updateSecuritySDK(sdk);
        sdk.getAuthEntry().startPrimaryAuth("https://gw.example", SFAuthType.AUTH_TYPE_PASSWORD,
                java.util.Map.of("svpn_name", "alice", "svpn_password", "alice123"), SFAuthMode.LoginAuth);
        return sdk;
    }

    /** The texts of the visible text views and fields under view. */
    public static String texts(View view) {
        // A hidden view adds nothing, and neither do its children. Gone buttons or subtitles leave
        // no text.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each text view, fields included, adds its text in brackets, depth first in child order.
        // A title "t" above a button "ok" gives "[t][ok]".
        String text = view instanceof TextView ? "[" + ((TextView) view).getText() + "]" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    public static void info(Activity activity) {
        SSOInfoManager sso = SSOInfoManager.getInstance();
        Provider provider = new Provider();
        provider.info = "{\"ssoPad\":\"[{\\\"url\\\":\\\"https://oa.example/login\\\"}]\",\"ssoPhone\":\"[]\"}";
        sso.init(activity.getApplication(), provider);
        // Shows that the second init, with a null provider, is ignored and the first config stays.
        sso.init(activity.getApplication(), null);
        System.out.println("config " + SSOConfig.mSSOConfig + " initOK " + SSOConfig.initOK());
        // Checked once before any info and once after, to show what the info changes.
        sso.checkToInstallWebViewHook();
        System.out.println("hook installed before info: " + WebViewSSOMonitor.getInstance().installed);
        sso.notifyOnSsoInfoUpdated();
        System.out.println("sso info " + SSOMonitor.getInstance().mSsoInfo.raw);
        sso.checkToInstallWebViewHook();
        System.out.println("hook installed with info: " + WebViewSSOMonitor.getInstance().installed);
        sso.notifyOnAuthLogout();
        System.out.println("sso info after logout " + SSOMonitor.getInstance().mSsoInfo);
    }

    public static void verify(Activity activity) {
        String code = signIn(activity).requestVerifyCode();
        SSOVerifyCode verify = new SSOVerifyCode(activity, ok -> System.out.println("verify result " + ok));
        verify.execute();
        System.out.println("prompt " + texts(verify.mDialog.getWindow().getDecorView())
                + ", input max length " + ((InputFilter.LengthFilter) verify.mDialog.dialogView.contentView.editText.getFilters()[0]).getMax());
        // Three tries: too short, wrong, then right.
        for (String typed : new String[]{"12", code.equals("0000") ? "1111" : "0000", code}) {
            System.out.println("type " + typed);
            verify.mDialog.dialogView.contentView.editText.setText(typed);
            verify.mDialog.dialogView.positiveButton.performClick();
            waitShown(verify);
            System.out.println("  latest toast " + ShadowToast.getTextOfLatestToast() + ", prompt again " + verify.isShowing());
        }
        System.out.println("cancel");
        // Shows the prompt again just to press cancel.
        verify.execute();
        verify.mDialog.dialogView.negativeButton.performClick();
    }

    public static void dialogs(Activity activity) {
        MessageDialog message = new MessageDialog.Builder(activity).setTitle("已登录").setSubtitle(true, "alice")
                .setPositiveButton("确定", null).create();
        message.show();
        System.out.println("message dialog " + texts(message.getWindow().getDecorView()));
        ContentDialog progress = new ContentDialog(activity);
        progress.setMessage(UiResources.Strings.verifying);
        progress.show();
        System.out.println("progress dialog " + texts(progress.getWindow().getDecorView()));
    }

    public static void foreground(Activity activity) {
        ForegroundTracker.init(activity.getApplication()).addListener(new ForegroundTracker.Listener() {
            public void onBecameForeground() { System.out.println(SystemClock.uptimeMillis() + " ms: foreground"); }
            public void onBecameBackground() { System.out.println(SystemClock.uptimeMillis() + " ms: background"); }
        });
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        System.out.println(SystemClock.uptimeMillis() + " ms: pause");
        second.pause();
        // Idles past the 2 s delay so the background line gets printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Polls up to 100 times, sleeping 20 ms and idling the main looper each time (about 2 s in
     * all). It stops as soon as the prompt is showing.
     */
    static void waitShown(SSOVerifyCode verify) {
        for (int i = 0; i < 100 && !verify.isShowing(); i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void webview(Activity activity) {
        // Info is set on the monitor directly, bypassing the manager and provider. Only the
        // transformed map carries the app1 rule.
        SSOMonitor.getInstance().notifyOnSsoInfoUpdated(new com.garsadex.sdk.sso.model.SsoInfo(Collections.emptyMap(),
                Collections.singletonMap("app1", "[{\"url\":\"https://oa.example/login\",\"controls\":{\"user\":\"alice\"}}]")));
        WebView view = new WebView(activity);
        WebViewSSOMonitor.getInstance().attachWebView(view);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The first URL has no rule and is only recorded. The second matches and gets the fill
        // script.
        for (String url : new String[]{"https://news.example/", "https://oa.example/login"}) {
            client.onPageStarted(view, url, null);
            client.onPageFinished(view, url);
            System.out.println(url + " recorded " + WebViewSSOMonitor.getCache(WebViewSSOMonitor.getInstance(), view).url
                    + ", injected: " + shadowOf(view).getLastEvaluatedJavascript());
        }
    }

    /**
     * The activity must be a ChromeTabbedActivity, or the cast below fails.
     */
    public static void chrome(Activity activity) throws Exception {
        ChromeSsoManager manager = ChromeSsoManager.getInstance();
        manager.onActivityResumed(activity);
        manager.setListener(null, new SsoListener() {
            public void onWebContentChanged(String url, com.garsadex.sdk.sso.chromium.ChangeType type) {
                System.out.println("content changed " + url + " " + type);
            }

            public void onDataChanged(String url, com.garsadex.sdk.sso.web.WebElement element, String value) {
                System.out.println("data changed " + url + " " + element);
            }
        });
        Tab tab = ((ChromeTabbedActivity) activity).getTabModelSelector().openNewTab();
        System.out.println("tab wrapped: " + manager.tabs.containsKey(tab));
        // The second argument is the page's form elements as JSON.
        tab.loadUrl("https://oa.example/login", "[{\"id\":\"user\",\"tag\":\"edittext\"},{\"id\":\"go\",\"tag\":\"button\"}]");
        tab.typeText("user", "bob");
        System.out.println("set text: " + manager.getControlCallback().handle(activity, new ControlInfo(true, "user", "alice", null, false), null));
        System.out.println("click: " + manager.getControlCallback().handle(activity, new ControlInfo(true, "go", null, null, false), null));
        System.out.println("page " + tab.getFormElements());
    }
}
