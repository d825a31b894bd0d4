package com.garsadex.sdk.sso.web;

import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import com.garsadex.sdk.sso.Helpers;
import com.garsadex.sdk.utils.SFLogN;

import java.util.concurrent.Executors;

public class SSOWebViewListener implements WebViewPageListener {

    /**
     * Wrapper this listener belongs to; every callback resolves the monitor from it rather than
     * holding the monitor itself.
     */
    private final WebViewSSOMonitor.WebViewAttacher.ClientWrapper owner;

    public SSOWebViewListener(WebViewSSOMonitor.WebViewAttacher.ClientWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        WebViewSSOMonitor.onPageStarted(WebViewSSOMonitor.WebViewAttacher.ClientWrapper.getMonitor(owner), view, url);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        final WebViewSSOMonitor.WebViewCache cache = WebViewSSOMonitor.
                getCache(WebViewSSOMonitor.WebViewAttacher.ClientWrapper.getMonitor(owner), view);
        SFLogN.debug("SSO-WebViewSSOMonitor", "onPageFinished...view:" + view + " url:" + url);

        // Without a cache entry for this WebView nothing is recorded or injected.
        if (cache == null) {
            SFLogN.warn("SSO-WebViewSSOMonitor", "SSOWebViewCache is null, WebView=" + view);
            return;
        }
        cache.setUrl(url);

        // Created on first use, then reused by later local pages.
        if (WebViewSSOMonitor.getExecutor() == null) {
            WebViewSSOMonitor.setExecutor(Executors.newCachedThreadPool());
        }

        if (!TextUtils.isEmpty(url) && url.startsWith("file:///")) {
            // 本地离线资源页面异步注入
            final long startTime = System.currentTimeMillis();
            WebViewSSOMonitor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PageState result;
                    long diffTime;
                    // Polls until checkPage reports interest or 20000 ms have passed since
                    // onPageFinished. For example, a page that is never interested is checked
                    // about 51 times (at 0, 400, ... 20000 ms), and injectScript then runs with
                    // the last, uninterested result and only logs.
                    while (true) {
                        diffTime = System.currentTimeMillis() - startTime;
                        result = WebViewSSOMonitor.WebViewCache.checkPage(cache, url);

                        SFLogN.info("SSO-WebViewSSOMonitor", "local injectJavaScript: " + result.interested + ", diffTime: " + diffTime);
                        if (result.interested || diffTime >= 20000) {
                            break;
                        }
                        // 每0.4秒重试一次，最多20秒
                        SystemClock.sleep(400);
                    }

                    injectScript(view, result, cache, url);

                }
            });
        } else {
            // Remote pages are checked once, with no retry, on the thread that delivered the
            // callback.
            PageState result = WebViewSSOMonitor.WebViewCache.checkPage(cache, url);
            SFLogN.info("SSO-WebViewSSOMonitor", "injectJavaScript: " + result.interested);
            injectScript(view, result, cache, url);
        }
    }

    /**
     * Both the local polling thread and the direct path end here; the work is posted to the UI
     * thread because Android WebView settings and script calls must be made from that thread.
     */
    private void injectScript(final WebView view, final PageState pageState, final WebViewSSOMonitor.WebViewCache cache, final String url) {
        Helpers.UiThread.runOnUiThread(view, new Runnable() {
            @Override
            public void run() {
                // Runs inside the Runnable handed to Helpers.UiThread with the view. JavaScript
                // is switched on before injecting, and it stays on afterwards.
                if (!view.getSettings().getJavaScriptEnabled()) {
                    view.getSettings().setJavaScriptEnabled(true);
                }
                if (pageState.interested) {
                    // Only an interested page gets FILL_SCRIPT; pageState goes along so the cache
                    // can use what checkPage found.
                    cache.injectScript(PageState.FILL_SCRIPT, pageState);
                } else {
                    SFLogN.warn2("SSO-WebViewSSOMonitor", "not interested page: " + url,
                            "injectJavaScript failed");
                }
            }
        });
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        SFLogN.debug("SSO-WebViewSSOMonitor", "onScaleChanged...view:" + view + " oldScale:" + oldScale + " newScale:" + newScale);

        WebViewSSOMonitor.onScaleChanged(WebViewSSOMonitor.WebViewAttacher.ClientWrapper.getMonitor(owner), view, oldScale, newScale);
    }
}
