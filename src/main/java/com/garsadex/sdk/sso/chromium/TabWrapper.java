package com.garsadex.sdk.sso.chromium;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import com.garsadex.sdk.sso.ViewHierarchy;
import com.garsadex.sdk.sso.dispatch.ResultDispatcher;
import com.garsadex.sdk.sso.proxy.BaseInvocationHandler;
import com.garsadex.sdk.sso.reflect.ReflectionUtil;
import com.garsadex.sdk.sso.util.SsoUtils;
import com.garsadex.sdk.sso.web.WebAction;
import com.garsadex.sdk.sso.web.WebContent;
import com.garsadex.sdk.sso.web.WebElement;
import com.garsadex.sdk.sso.web.WebPage;
import com.garsadex.sdk.sso.web.WebResult;
import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 包装浏览器的一个Tab（通过反射）：监听页面加载与控件变化，执行控件操作
 */
public class TabWrapper {
    private static final String TAG = "ChromiumSSO.Tab";

    public interface Listener {
        void onTabChanged(TabWrapper wrapper);

        void onTabChanged(TabWrapper wrapper, boolean all);

        void onElementChanged(TabWrapper wrapper, String url, WebElement element, String value);

        WebContent getWebContent(String url);
    }

    public final Context appContext;
    public final Object tab;
    /**
     * Copy-on-write so observer callbacks can iterate while listeners are added from other
     * threads.
     */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * volatile so writes from the observer callbacks are visible to readers on other threads.
     */
    public volatile WebPage page;
    public volatile boolean pageLoaded;
    public volatile WebContent webContent = WebContent.EMPTY;
    public Object tabObserver;

    public TabWrapper(Context appContext, Object tab) {
        this.appContext = appContext;
        this.tab = tab;
        try {
            // Loaded through the tab's class loader so the proxy implements the same TabObserver
            // class that the tab's addObserver expects.
            Class<?> observerType = Class.forName("org.chromium.chrome.browser.tab.TabObserver",
                    true, tab.getClass().getClassLoader());
            tabObserver = Proxy.newProxyInstance(observerType.getClassLoader(),
                    new Class<?>[]{observerType}, new TabObserverHandler(this));
            ReflectionUtil.findMethod(tab, "addObserver", observerType).invoke(tab, tabObserver);
            // A tab that is not loading has its page read now instead of waiting for
            // onPageLoadFinished.
            if (!(Boolean) ReflectionUtil.findMethod(tab, "isLoading", (Class<?>[]) null).invoke(tab)) {
                loadPage();
            }
        } catch (Exception e) {
            // Any failure leaves the wrapper constructed but possibly unobserved, with page null
            // and pageLoaded false.
            SFLogN.error(TAG, "observe tab failed", e);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public WebPage getPage() {
        return page;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public String getUrl() {
        try {
            // String.valueOf turns a null url into the text "null"; null is returned only when the
            // reflective call fails.
            return String.valueOf(ReflectionUtil.findMethod(tab, "getUrl", (Class<?>[]) null).invoke(tab));
        } catch (Exception e) {
            SFLogN.error(TAG, "getUrl failed", e);
            return null;
        }
    }

    /**
     * 保存页面的单点内容；需要填充时把各控件的值输入页面
     */
    public void setWebContent(WebContent content) {
        webContent = content;
        // Non-fill content is still stored; only fill content with a non-empty value is typed into
        // the page.
        if (!content.fill || TextUtils.isEmpty(content.value)) {
            return;
        }
        try {
            // The value is a JSON object from element id to text; optString turns non-string
            // values into text, e.g. 123 becomes "123".
            JSONObject values = new JSONObject(content.value);
            for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                String id = it.next();
                // Each action runs synchronously; a failed one is only logged inside execute and
                // the loop continues with the next key.
                execute(WebAction.createWithText(id, WebElement.ID_TYPE_ID, values.optString(id)), null);
            }
        } catch (Exception e) {
            // Invalid JSON fills nothing, but webContent has already been replaced.
            SFLogN.error(TAG, "fill web content failed", e);
        }
    }

    /**
     * 在页面上执行操作
     */
    public boolean execute(WebAction action, ValueCallback<Boolean> callback) {
        boolean done;
        try {
            // getDeclaredMethod needs exact parameter types, so the last one must stay the boxed
            // Boolean, not boolean.
            Method method = ReflectionUtil.findMethod(tab, "performAction",
                    String.class, int.class, String.class, String.class, Boolean.class);
            // A null return from performAction fails the unboxing, is caught below and is reported
            // as false.
            done = (Boolean) method.invoke(tab, action.id, action.idType, action.event, action.text, action.checked);
        } catch (Exception e) {
            SFLogN.error(TAG, "execute action failed", e);
            done = false;
        }
        // The callback runs on the calling thread before return, with false for any failure.
        if (callback != null) {
            callback.onReceiveValue(done);
        }
        return done;
    }

    /**
     * 采集当前页面与截图，两者都到达后回调callback
     * @return 页面未加载完成时为null
     */
    public CaptureSession startCapture(Activity activity, ViewHierarchy viewHierarchy, Handler handler, CaptureCallback callback) {
        // Read once, so an onPageLoadStarted clearing page during the capture cannot change the
        // page used.
        WebPage current = page;
        if (!pageLoaded || current == null) {
            return null;
        }
        CaptureSession session = new CaptureSession(this,
                new ResultDispatcher(activity, callback, current.url, handler, callback));
        viewHierarchy.webPage = current;
        // The page result is handed over before the screenshot is drawn; the callback waits for
        // both.
        session.dispatcher.setResult(new WebResult(current), current.url);
        View decor = activity.getWindow().getDecorView();
        // Each side is at least 1 because createBitmap throws for a zero size, as with a view not
        // yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        session.dispatcher.setBitmap(bitmap);
        return session;
    }

    private void loadPage() throws Exception {
        String json = (String) ReflectionUtil.findMethod(tab, "getFormElements", (Class<?>[]) null).invoke(tab);
        // page is written before pageLoaded; startCapture reads page first, so it still checks
        // page for null.
        page = WebPage.fromJson(getUrl(), json);
        pageLoaded = true;
    }

    // 监听Tab页面事件的动态代理类
    public static class TabObserverHandler extends BaseInvocationHandler {
        public final TabWrapper wrapper;

        public TabObserverHandler(TabWrapper wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            // equals, hashCode and toString on the proxy are answered here and never reach the
            // event switch.
            if (isObjectMethod(method)) {
                return invokeObjectMethod(proxy, method, args);
            }
            SFLogN.debug(TAG, SsoUtils.formatCall(method.getName(), args));
            switch (method.getName()) {
                case "onPageLoadStarted":
                    // pageLoaded is cleared first so no new capture starts on the page being
                    // replaced.
                    wrapper.pageLoaded = false;
                    wrapper.page = null;
                    for (Listener listener : wrapper.listeners) {
                        listener.onTabChanged(wrapper);
                    }
                    break;
                case "onPageLoadFinished":
                    // If loadPage throws, the exception leaves invoke and no listener hears about
                    // the finished page.
                    wrapper.loadPage();
                    for (Listener listener : wrapper.listeners) {
                        // Each listener's content replaces the previous one, so with several
                        // listeners the last one stays in webContent; each fill runs before that
                        // listener is told.
                        wrapper.setWebContent(listener.getWebContent(wrapper.page.url));
                        listener.onTabChanged(wrapper, true);
                    }
                    break;
                case "onElementValueChanged":
                    WebPage page = wrapper.page;
                    // Without a loaded page the change is dropped, so changes before
                    // onPageLoadFinished are lost.
                    for (WebElement element : page == null ? Collections.<WebElement>emptyList() : page.elements) {
                        // args[1] is matched against id or name and args[2] is the new value;
                        // every matching element is updated, not just the first.
                        if (TextUtils.equals(element.id, (String) args[1]) || TextUtils.equals(element.name, (String) args[1])) {
                            element.value = (String) args[2];
                            for (Listener listener : wrapper.listeners) {
                                listener.onElementChanged(wrapper, page.url, element, element.value);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return null;
        }
    }
}
