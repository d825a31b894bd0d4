package com.garsadex.sdk.sso.web;

import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import com.garsadex.sdk.sso.Helpers;
import com.garsadex.sdk.utils.SFLogN;

import java.util.concurrent.Executors;

public class SSOWebViewListener implements Garsadex_g {

    private final Garsadex_j.Garsadex_i.Garsadex_a owner;

    public SSOWebViewListener(Garsadex_j.Garsadex_i.Garsadex_a owner) {
        this.owner = owner;
    }

    @Override
    public void Garsadex_a(WebView view, String url) {
        Garsadex_j.Garsadex_b(Garsadex_j.Garsadex_i.Garsadex_a.Garsadex_a(owner), view, url);
    }

    @Override
    public void Garsadex_b(final WebView view, final String url) {
        final Garsadex_j.Garsadex_h cache = Garsadex_j.
                Garsadex_b(Garsadex_j.Garsadex_i.Garsadex_a.Garsadex_a(owner), view);
        SFLogN.debug("SSO-WebViewSSOMonitor", "onPageFinished...view:" + view + " url:" + url);

        // Without a cache entry for this WebView nothing is recorded or injected.
        if (cache == null) {
            SFLogN.warn("SSO-WebViewSSOMonitor", "SSOWebViewCache is null, WebView=" + view);
            return;
        }
        cache.Garsadex_a(url);

        // The shared executor is created lazily on the first page finish that reaches this point;
        // the check and set are not synchronized.
        if (Garsadex_j.Garsadex_a() == null) {
            Garsadex_j.Garsadex_a(Executors.newCachedThreadPool());
        }

        if (!TextUtils.isEmpty(url) && url.startsWith("file:///")) {
            // 本地离线资源页面异步注入
            final long startTime = System.currentTimeMillis();
            Garsadex_j.Garsadex_a().execute(new Runnable() {
                @Override
                public void run() {
                    Garsadex_h result;
                    long diffTime;
                    // Polls every 400 ms until the check reports true or 20000 ms have passed, so
                    // at most about 50 tries. The last result is passed on even after a timeout.
                    while (true) {
                        diffTime = System.currentTimeMillis() - startTime;
                        result = Garsadex_j.Garsadex_h.Garsadex_a(cache, url);

                        SFLogN.info("SSO-WebViewSSOMonitor", "local injectJavaScript: " + result.Garsadex_b + ", diffTime: " + diffTime);
                        if (result.Garsadex_b || diffTime >= 20000) {
                            break;
                        }
                        // 每0.4秒重试一次，最多20秒
                        SystemClock.sleep(400);
                    }

                    // Always reached, so the warning path in injectScript runs on timeout too.
                    injectScript(view, result, cache, url);

                }
            });
        } else {
            Garsadex_h result = Garsadex_j.Garsadex_h.Garsadex_a(cache, url);
            SFLogN.info("SSO-WebViewSSOMonitor", "injectJavaScript: " + result.Garsadex_b);
            injectScript(view, result, cache, url);
        }
    }

    private void injectScript(final WebView view, final Garsadex_h pageState, final Garsadex_j.Garsadex_h cache, final String url) {
        Helpers.UiThread.runOnUiThread(view, new Runnable() {
            @Override
            public void run() {
                // Runs inside the Runnable handed to Helpers.UiThread with the view. JavaScript
                // is switched on before injecting, and it stays on afterwards.
                if (!view.getSettings().getJavaScriptEnabled()) {
                    view.getSettings().setJavaScriptEnabled(true);
                }
                if (pageState.Garsadex_b) {
                    cache.Garsadex_a(Garsadex_h.Garsadex_a, pageState);
                } else {
                    SFLogN.warn2("SSO-WebViewSSOMonitor", "not interested page: " + url,
                            "injectJavaScript failed");
                }
            }
        });
    }

    @Override
    public void Garsadex_a(WebView view, float oldScale, float newScale) {
        SFLogN.debug("SSO-WebViewSSOMonitor", "onScaleChanged...view:" + view + " oldScale:" + oldScale + " newScale:" + newScale);

        Garsadex_j.Garsadex_a(Garsadex_j.Garsadex_i.Garsadex_a.Garsadex_a(owner), view, oldScale, newScale);
    }
}
