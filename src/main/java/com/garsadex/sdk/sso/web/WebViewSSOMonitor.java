package com.garsadex.sdk.sso.web;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsadex.sdk.sso.SSOMonitor;
import com.garsadex.sdk.sso.util.SsoUtils;
import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

/**
 * WebView单点监控：安装后，每个Activity恢复时为其中的WebView挂上SSOWebViewListener，
 * 页面加载完成时向单点信息中的页面注入填充脚本
 */
public class WebViewSSOMonitor {

    public static final String TAG = "SSO-WebViewSSOMonitor";

    private static final WebViewSSOMonitor INSTANCE = new WebViewSSOMonitor();
    /**
     * Static and shared by every instance. getExecutor returns null until setExecutor has been
     * called.
     */
    private static ExecutorService sExecutor;

    /**
     * Weak keys let a discarded WebView be collected together with its cache. Every read and write
     * locks this map, because WeakHashMap is not thread-safe.
     */
    public final WeakHashMap<WebView, WebViewCache> caches = new WeakHashMap<>();
    public final WebViewAttacher hook = new WebViewAttacher(this);
    /**
     * Only written inside the synchronized installHook.
     */
    public boolean installed = false;

    public static WebViewSSOMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * 安装WebView的hook，只安装一次
     */
    public synchronized void installHook() {
        if (installed) {
            return;
        }
        SFLogN.info(TAG, "install webview hook");
        // SSOMonitor's mApplication must already be set. The installed check above keeps the
        // callbacks from being registered twice.
        SSOMonitor.getInstance().mApplication.registerActivityLifecycleCallbacks(hook);
        installed = true;
    }

    /**
     * 监听该WebView的页面事件
     */
    public void attachWebView(WebView view) {
        synchronized (caches) {
            // An existing cache is kept, so re-attaching on every resume does not lose its url and
            // scale.
            if (!caches.containsKey(view)) {
                caches.put(view, new WebViewCache(view));
            }
        }
        WebViewClient client = view.getWebViewClient();
        // Already-wrapped clients are skipped, so repeated resumes do not nest wrappers. If the
        // app later sets a new client, the next resume wraps that one.
        if (!(client instanceof WebViewAttacher.ClientWrapper)) {
            view.setWebViewClient(new WebViewAttacher.ClientWrapper(this, client));
        }
    }

    public static ExecutorService getExecutor() {
        return sExecutor;
    }

    public static void setExecutor(ExecutorService executor) {
        sExecutor = executor;
    }

    // 页面开始加载，清除上一页
    public static void onPageStarted(WebViewSSOMonitor monitor, WebView view, String url) {
        WebViewCache cache = getCache(monitor, view);
        SFLogN.debug(TAG, "onPageStarted...view:" + view + " url:" + url);
        if (cache != null) {
            // With url cleared, checkPage rejects the previous page. A check still running for the
            // old URL then reports it as not relevant.
            cache.url = null;
        }
    }

    /**
     * Returns null for a WebView that was never attached.
     */
    public static WebViewCache getCache(WebViewSSOMonitor monitor, WebView view) {
        synchronized (monitor.caches) {
            return monitor.caches.get(view);
        }
    }

    public static void onScaleChanged(WebViewSSOMonitor monitor, WebView view, float oldScale, float newScale) {
        WebViewCache cache = getCache(monitor, view);
        if (cache != null) {
            // Only the latest scale is kept. oldScale is not used.
            cache.scale = newScale;
        }
    }

    /**
     * 每个WebView的缓存：加载完成的页面与缩放
     */
    public static class WebViewCache {
        public final WeakReference<WebView> viewRef;
        /**
         * These fields are volatile because checkPage can read them on a background thread while
         * page events write them.
         */
        public volatile String url;
        public volatile float scale = 1.0f;

        public WebViewCache(WebView view) {
            viewRef = new WeakReference<>(view);
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * 检查页面：仍是该WebView当前页面、且在单点信息中时为关注页面（可在后台线程调用）
         */
        public static PageState checkPage(WebViewCache cache, String url) {
            // The URL must still equal the cache's current url, so a page that changed since the
            // check started is dropped. The lookup uses the normalized URL.
            JSONObject page = url == null || !url.equals(cache.url) ? null
                    : SSOMonitor.getInstance().findWebEntry(SsoUtils.normalizeUrl(url));
            if (page == null) {
                return new PageState(false, null);
            }
            JSONObject controls = page.optJSONObject("controls");
            // An entry without "controls" still counts as relevant, and "{}" is passed as its
            // control values.
            return new PageState(true, controls == null ? "{}" : controls.toString());
        }

        /**
         * 注入脚本，以页面的控件值为参数
         */
        public void injectScript(String script, PageState state) {
            // If the WebView has already been collected, nothing is injected.
            WebView view = viewRef.get();
            if (view != null) {
                // quote turns the controls into a JavaScript string literal, so the script
                // receives text to parse. For example, script f with controls {"a":1} runs
                // f("{\"a\":1}"). WebView calls must run on the UI thread.
                view.evaluateJavascript(script + "(" + JSONObject.quote(state.controls) + ")", null);
            }
        }
    }

    /**
     * Activity恢复时为其中的WebView挂上监听
     */
    public static class WebViewAttacher implements Application.ActivityLifecycleCallbacks {
        public final WebViewSSOMonitor monitor;

        public WebViewAttacher(WebViewSSOMonitor monitor) {
            this.monitor = monitor;
        }

        private void attach(View view) {
            // The search does not go inside a WebView. It only finds WebViews reached through
            // ViewGroups.
            if (view instanceof WebView) {
                monitor.attachWebView((WebView) view);
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    attach(group.getChildAt(i));
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // This runs on every resume, so a WebView added after an earlier resume is picked up
            // next time.
            attach(activity.getWindow().getDecorView());
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        /**
         * 包装WebView原有的WebViewClient，把页面事件交给SSOWebViewListener
         */
        public static class ClientWrapper extends WebViewClient {
            public final WebViewSSOMonitor monitor;
            /**
             * Callbacks not overridden in this class use WebViewClient's defaults and never reach
             * base.
             */
            public final WebViewClient base;
            public final WebViewPageListener listener;

            public ClientWrapper(WebViewSSOMonitor monitor, WebViewClient base) {
                this.monitor = monitor;
                // A null original client is replaced by a plain WebViewClient, so every forwarded
                // call has a target.
                this.base = base == null ? new WebViewClient() : base;
                this.listener = new SSOWebViewListener(this);
            }

            public static WebViewSSOMonitor getMonitor(ClientWrapper owner) {
                return owner.monitor;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return base.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Base runs first in each callback, so the app's own handling happens before the
                // listener.
                base.onPageStarted(view, url, favicon);
                listener.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                base.onPageFinished(view, url);
                listener.onPageFinished(view, url);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                base.onScaleChanged(view, oldScale, newScale);
                listener.onScaleChanged(view, oldScale, newScale);
            }
        }
    }
}
