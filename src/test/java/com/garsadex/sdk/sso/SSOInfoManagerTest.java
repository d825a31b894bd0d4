package com.garsadex.sdk.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.garsadex.sdk.sso.web.WebViewSSOMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Robolectric tests of SSOInfoManager. The manager and both monitors are singletons shared by
 * every test, so each test starts from the state that reset() puts back.
 */
@RunWith(RobolectricTestRunner.class)
public class SSOInfoManagerTest {

    final Application app = RuntimeEnvironment.getApplication();
    final SSOInfoManager sso = SSOInfoManager.getInstance();
    final SSOMonitor monitor = SSOMonitor.getInstance();
    final SsoExamples.Provider provider = new SsoExamples.Provider();

    @Before
    public void reset() {
        // Clearing mInit lets each test call init() again. Without it, every init after the first
        // test would be refused.
        sso.mInit = false;
        // Info, recording requests and an installed hook would otherwise carry over from the
        // previous test and change what the next one sees.
        monitor.mSsoInfo = null;
        monitor.mRequestRestartRecording = false;
        WebViewSSOMonitor.getInstance().installed = false;
    }

    @Test
    public void initFillsConfigAndRefusesSecondInit() {
        sso.init(app, provider);
        // A second init is ignored even with a different provider, so the first provider stays in
        // use.
        sso.init(app, new SsoExamples.Provider());
        assertSame(provider, sso.getDataProvider());
        assertTrue(SSOConfig.initOK() && SSOConfig.isSSOEnable());
        assertEquals("app1", SSOConfig.getString(SSOConfig.KEY_APP_ID));
        assertEquals(SSOConfig.VALUE_PHONE, SSOConfig.getString(SSOConfig.KEY_PLATFORM));
        assertEquals(new File(app.getFilesDir(), ".easyapp_sso").getAbsolutePath(), SSOConfig.getString(SSOConfig.KEY_CONFIG_DIR));
        assertEquals(2, SSOConfig.getSSOVersion());
    }

    @Test
    public void infoHandsOnCurrentPlatformOrFallsBack() {
        // Before init, an info update hands nothing on to the monitor.
        sso.notifyOnSsoInfoUpdated();
        assertNull("before init", monitor.mSsoInfo);
        sso.init(app, provider);
        // Each row is {phone info, pad info, expected}. On the default phone qualifiers the phone
        // list wins, unless it is "[]" or empty; then the pad list is used.
        String[][] cases = {{"[phone]", "[pad]", "[phone]"}, {"[]", "[pad]", "[pad]"}, {"", "[pad]", "[pad]"}};
        for (String[] c : cases) {
            provider.info = "{\"ssoPad\":\"" + c[1] + "\",\"ssoPhone\":\"" + c[0] + "\"}";
            sso.notifyOnSsoInfoUpdated();
            assertEquals(c[2], monitor.mSsoInfo.raw.get("app1"));
            assertEquals(c[2], monitor.mSsoInfo.transformed.get("app1"));
        }
        // Unparseable provider info gives an empty string, not the previous list.
        provider.info = "not json";
        sso.notifyOnSsoInfoUpdated();
        assertEquals("", monitor.mSsoInfo.raw.get("app1"));
    }

    /**
     * The "large" qualifier makes the platform pad. An empty pad list then falls back to the phone
     * list.
     */
    @Test
    @Config(qualifiers = "large")
    public void tabletTakesPadInfoOrFallsBackToPhone() {
        sso.init(app, provider);
        assertEquals(SSOConfig.VALUE_PAD, SSOConfig.getString(SSOConfig.KEY_PLATFORM));
        provider.info = "{\"ssoPad\":\"[]\",\"ssoPhone\":\"[phone]\"}";
        sso.notifyOnSsoInfoUpdated();
        assertEquals("[phone]", monitor.mSsoInfo.raw.get("app1"));
    }

    @Test
    public void nothingHandedOnWhenSsoOff() {
        sso.init(app, null);
        // A null provider is replaced by the default provider.
        assertTrue(sso.getDataProvider() instanceof com.garsadex.sdk.sso.adapter.DefaultSsoDataProvider);
        sso.notifyOnSsoInfoUpdated();
        // Cleared by hand so the second init below is not refused.
        sso.mInit = false;
        provider.on = false;
        sso.init(app, provider);
        sso.notifyOnSsoInfoUpdated();
        assertNull(monitor.mSsoInfo);
    }

    @Test
    public void logoutPassedOnAfterInit() {
        // Seeded info must survive a logout that comes before init.
        monitor.mSsoInfo = new com.garsadex.sdk.sso.model.SsoInfo(null, null);
        sso.notifyOnAuthLogout();
        assertTrue("not init: kept", monitor.mSsoInfo != null);
        sso.init(app, provider);
        sso.notifyOnAuthLogout();
        assertNull(monitor.mSsoInfo);
    }

    @Test
    public void webViewHookInstallsOnlyWhenAsked() {
        // A recording request alone installs nothing while uninitialised.
        sso.requestRestartRecording();
        sso.checkToInstallWebViewHook();
        assertFalse("not init", WebViewSSOMonitor.getInstance().installed);
        provider.web = false;
        sso.init(app, provider);
        sso.checkToInstallWebViewHook();
        assertFalse("webview sso off", WebViewSSOMonitor.getInstance().installed);
        provider.web = true;
        // With no recording request and info holding no web controls, the hook stays off. Info
        // with a URL rule below is enough to install it.
        monitor.mRequestRestartRecording = false;
        sso.checkToInstallWebViewHook();
        assertFalse("no recording, no web control", WebViewSSOMonitor.getInstance().installed);
        provider.info = "{\"ssoPad\":\"\",\"ssoPhone\":\"[{\\\"url\\\":\\\"https://oa.example\\\"}]\"}";
        sso.notifyOnSsoInfoUpdated();
        sso.checkToInstallWebViewHook();
        assertTrue(WebViewSSOMonitor.getInstance().installed);

        // Once the hook is installed, a WebView shown in a resumed activity gets its client
        // wrapped.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        WebView view = new WebView(controller.get());
        controller.get().setContentView(view);
        controller.start().resume();
        assertTrue(shadowOf(view).getWebViewClient() instanceof WebViewSSOMonitor.WebViewAttacher.ClientWrapper);
    }
}
