package com.garsadex.sdk.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsadex.sdk.sso.chromium.CaptureCallback;
import com.garsadex.sdk.sso.chromium.CaptureSession;
import com.garsadex.sdk.sso.chromium.ChangeType;
import com.garsadex.sdk.sso.chromium.ChromeSsoManager;
import com.garsadex.sdk.sso.chromium.SsoListener;
import com.garsadex.sdk.sso.config.ControlConfig;
import com.garsadex.sdk.sso.dispatch.RequestCallback;
import com.garsadex.sdk.sso.dispatch.ResultDispatcher;
import com.garsadex.sdk.sso.web.WebViewSSOMonitor;
import com.garsadex.sdk.sso.web.WebElement;
import com.garsadex.sdk.sso.web.WebPage;
import com.garsadex.sdk.sso.web.WebResult;

import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.chromium.chrome.browser.tab.Tab;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric tests of browser-tab SSO, capture result dispatch and WebView recording and
 * injection.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoWebTest {

    static final String URL = "https://oa.example/login";
    final List<String> events = new ArrayList<>();

    @Test
    public void browserTabReachesSsoListenerAndRunsControls() throws Exception {
        ChromeTabbedActivity activity = Robolectric.buildActivity(ChromeTabbedActivity.class).setup().get();
        ChromeSsoManager manager = ChromeSsoManager.getInstance();
        // The manager takes its current activity from the resume call. A tab opened afterwards is
        // wrapped and registered in tabs.
        manager.onActivityResumed(activity);
        manager.setListener(null, new SsoListener() {
            public void onWebContentChanged(String url, ChangeType type) { events.add(url + " " + type); }
            public void onDataChanged(String url, WebElement element, String value) { events.add(element.id + "=" + value); }
        });
        Tab tab = activity.getTabModelSelector().openNewTab();
        assertTrue(manager.tabs.containsKey(tab));
        // The "#top" fragment is kept both in the reported URL and in getCurrentUrl.
        tab.loadUrl(URL + "#top", "[{\"id\":\"user\",\"tag\":\"edittext\"},{\"name\":\"go\",\"tag\":\"button\"},"
                + "{\"id\":\"keep\",\"tag\":\"checkbox\"}]");
        tab.typeText("user", "bob");
        // Loading reports an OTHER change. Typing reports the element id and its new value.
        assertEquals("[" + URL + "#top OTHER, user=bob]", events.toString());
        assertEquals(URL + "#top", manager.getCurrentUrl(activity));

        // handle finds elements by id or by name. A button gets a click event, and the last flag
        // set on a checkbox checks it. An unknown id returns false.
        assertTrue(manager.getControlCallback().handle(activity, new ControlInfo(true, "user", "alice", null, false), null));
        assertTrue(manager.getControlCallback().handle(activity, new ControlInfo(true, "go", null, null, false), null));
        assertTrue(manager.getControlCallback().handle(activity, new ControlInfo(true, "keep", null, null, true), null));
        assertFalse(manager.getControlCallback().handle(activity, new ControlInfo(true, "none", null, null, false), null));
        assertEquals("[{\"id\":\"user\",\"tag\":\"edittext\",\"value\":\"alice\"},{\"name\":\"go\",\"tag\":\"button\",\"events\":\"click;\"},"
                + "{\"id\":\"keep\",\"tag\":\"checkbox\",\"checked\":true}]", tab.getFormElements());

        // Switching on with a rule for the open URL fills the current page at once.
        manager.setState(ChromeSsoManager.STATE_ON, Collections.singletonList(new ControlConfig(URL, "{\"user\":\"carol\"}")));
        assertTrue(tab.getFormElements().contains("\"value\":\"carol\""));
        // Switched off because the manager singleton outlives this test.
        manager.setState(ChromeSsoManager.STATE_OFF, null);
    }

    @Test
    public void aCaptureRequestTakenByTheRunningSessionGetsItsResult() throws Exception {
        ChromeTabbedActivity activity = Robolectric.buildActivity(ChromeTabbedActivity.class).setup().get();
        ChromeSsoManager manager = ChromeSsoManager.getInstance();
        manager.onActivityResumed(activity);
        Tab tab = activity.getTabModelSelector().openNewTab();
        tab.loadUrl(URL, "[]");
        CaptureCallback callback = (a, r) -> events.add(r.page.url);
        // A session already running takes the new capture request, so captureWebContent returns
        // true. The callback fires once that session has both the result and the bitmap.
        CaptureSession running = new CaptureSession(manager.tabs.get(tab), new ResultDispatcher(activity, callback, URL, null, callback));
        manager.captureSession = running;
        assertTrue(manager.captureWebContent(activity, new ViewHierarchy(), null, callback));
        running.dispatcher.setResult(new WebResult(new WebPage(URL)), URL);
        running.dispatcher.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertEquals("[" + URL + "]", events.toString());
    }

    @Test
    public void resultDispatcherDeliversOnceBothPartsCame() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        RequestCallback request = new RequestCallback() { };
        WebResult result = new WebResult(new WebPage(URL));
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        // The dispatcher waits for key "k". A result under another key is ignored even with the
        // bitmap already there.
        ResultDispatcher dispatcher = new ResultDispatcher(activity, request, "k", null, (a, r) -> events.add("result"));
        dispatcher.setResult(result, "other");
        dispatcher.setBitmap(bitmap);
        assertTrue(events.isEmpty());
        // The matching result completes the pair: the callback runs once and the bitmap is
        // attached to the result.
        dispatcher.setResult(result, "k");
        assertEquals("[result]", events.toString());
        assertEquals(bitmap, result.holder.bitmap);
        // Once delivered, the dispatcher refuses a rebind.
        assertFalse("already delivered", dispatcher.rebind(request, null, (a, r) -> events.add("again")));

        // Cancelling after the result stops delivery, even when the bitmap arrives later.
        ResultDispatcher cancelled = new ResultDispatcher(activity, request, "k", null, (a, r) -> events.add("cancelled"));
        cancelled.setResult(result, "k");
        cancelled.cancel();
        cancelled.setBitmap(bitmap);
        assertEquals("[result]", events.toString());
    }

    @Test
    public void webViewListenerRecordsPageAndInjectsOnPageOfInterest() throws Exception {
        // Two pages have rules: the login URL and a bundled asset page.
        SSOMonitor.getInstance().notifyOnSsoInfoUpdated(new com.garsadex.sdk.sso.model.SsoInfo(Collections.emptyMap(),
                Collections.singletonMap("app1", "[{\"url\":\"" + URL + "\",\"controls\":{\"user\":\"alice\"}},"
                        + "{\"url\":\"file:///android_asset/a.html\",\"controls\":{\"pin\":\"1\"}}]")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView view = new WebView(activity);
        activity.setContentView(view);
        WebViewSSOMonitor.getInstance().attachWebView(view);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A page without a rule is recorded but gets no script.
        client.onPageFinished(view, "https://news.example/");
        assertEquals("https://news.example/", WebViewSSOMonitor.getCache(WebViewSSOMonitor.getInstance(), view).url);
        assertNull(shadowOf(view).getLastEvaluatedJavascript());

        // The trailing slash still matches the rule. JavaScript is switched on, and the controls
        // go to FILL_SCRIPT as one quoted JSON string.
        client.onPageStarted(view, URL + "/", null);
        client.onPageFinished(view, URL + "/");
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals(com.garsadex.sdk.sso.web.PageState.FILL_SCRIPT + "(\"{\\\"user\\\":\\\"alice\\\"}\")",
                shadowOf(view).getLastEvaluatedJavascript());

        // This injection goes through the monitor's executor. Shutting it down and waiting drains
        // that work, and idling the main looper lets anything queued there run before the check.
        client.onPageFinished(view, "file:///android_asset/a.html");
        WebViewSSOMonitor.getExecutor().shutdown();
        WebViewSSOMonitor.getExecutor().awaitTermination(5, TimeUnit.SECONDS);
        WebViewSSOMonitor.setExecutor(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().endsWith("(\"{\\\"pin\\\":\\\"1\\\"}\")"));
    }
}
