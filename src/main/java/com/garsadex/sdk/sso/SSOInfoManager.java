/*
 * Singleton that sets up SSO support once and then relays events. init stores the application
 * context and a data provider, fills SSOConfig, and starts the foreground tracker, SSOMonitor and
 * UI resources. notifyOnSsoInfoUpdated picks the platform-specific SSO info from the provider and
 * hands it to SSOMonitor. notifyOnAuthLogout forwards a logout. checkToInstallWebViewHook uses the
 * provider and SSOMonitor's recording state to decide on the WebView hook. All three return early
 * with a warning until init has finished.
 */
package com.garsadex.sdk.sso;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.garsadex.sdk.sso.adapter.ISsoDataProvider;
import com.garsadex.sdk.sso.constants.SsoConsts;
import com.garsadex.sdk.sso.web.WebViewSSOMonitor;
import com.garsadex.sdk.utils.SFLogN;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 单点登录信息管理类，负责初始化以及提供各种与单点登录相关的方法
 *
 */
public class SSOInfoManager {

    public static final String TAG = "SSOInfoManager";

    /**
     * Provider value treated as having no entries when choosing between the pad and phone SSO
     * info.
     */
    public static final String EMPTY_SSOINFO = "[]";

    public Context mAppContext;
    public boolean mInit = false;
    public ISsoDataProvider mDataProvider;
    /**
     * Changed only through updateAppSsoMode and read by appIsRecordingMode; it is separate from
     * SSOMonitor's restart-recording flag.
     */
    public SsoConsts.AppSsoMode mCurrentMode = SsoConsts.AppSsoMode.MODE_PLAYBACK;

    public static SSOInfoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder-class idiom: INSTANCE is created when getInstance first loads this class, and JVM
     * class initialization makes that creation happen once.
     */
    public static final class SingletonHolder {
        public static final SSOInfoManager INSTANCE = new SSOInfoManager();
    }

    public void init(Application application, ISsoDataProvider dataProvider) {
        SFLogN.info(TAG, "init call.");

        // A second init call, even with a different provider, is ignored, so the first provider
        // stays in use.
        if (mInit) {
            SFLogN.info(TAG, "is init, can not re init");
            return;
        }
        // Falls back to the Application itself when it reports no application context.
        mAppContext = application.getApplicationContext() == null ? application : application.getApplicationContext();

        // A null provider is replaced with a DefaultSsoDataProvider instance so later mDataProvider calls never
        // see null.
        if (dataProvider == null) {
            SFLogN.warn2(TAG, "init call, will new DefaultSsoDataProvider.",
                    "param dataProvider is null");
            dataProvider = new com.garsadex.sdk.sso.adapter.DefaultSsoDataProvider();
        }

        // Must be assigned before SSOConfig.init, which reads the provider back through
        // getInstance().getDataProvider().
        mDataProvider = dataProvider;

        // 初始化配置文件
        SSOConfig.init(mAppContext);

        com.garsadex.sdk.sso.ui.ForegroundTracker.init(application);

        SSOMonitor.getInstance().init(application);
        com.garsadex.sdk.sso.common.UiResources.load();

        // Set last, so the notify and hook methods keep skipping until every step above has run.
        mInit = true;
    }

    public ISsoDataProvider getDataProvider() {
        return mDataProvider;
    }

    /**
     * Holds one entry only, keyed by the configured app id; the second map carries each value
     * after passing through Helpers.SsoInfoValues.transform.
     */
    private com.garsadex.sdk.sso.model.SsoInfo getSSOInfo() {

        Map<String, String> ssoInfoMap = new HashMap<String, String>();
        // The value is "" when the provider's JSON cannot be parsed or lacks either platform key.
        ssoInfoMap.put(SSOConfig.getString(SSOConfig.KEY_APP_ID), ssoSyncGetSsoInfo());

        Map<String, String> ssoInfoMapNew = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : ssoInfoMap.entrySet()) {
            ssoInfoMapNew.put(entry.getKey(), com.garsadex.sdk.sso.Helpers.SsoInfoValues.transform(entry.getValue()));
        }
        return new com.garsadex.sdk.sso.model.SsoInfo(ssoInfoMap, ssoInfoMapNew);

    }

    /**
     * 获取单点登录信息，按当前平台选择 pad 或 phone 的配置
     *
     */
    private String ssoSyncGetSsoInfo() {
        String jsonObj = mDataProvider.ssoGetSsoInfo();
        SFLogN.info(TAG, "ssoSyncGetSsoInfo response length: " + jsonObj.length());

        try {
            JSONObject json = new JSONObject(jsonObj);
            // getString throws when either key is absent, which lands in the catch and yields "".
            String jsonPad = json.getString("ssoPad");
            String jsonPhone = json.getString("ssoPhone");
            String platform = SSOConfig.getString(SSOConfig.KEY_PLATFORM);
            // Prefers the current platform's entry and falls back to the other one. For example,
            // on a phone with ssoPhone set to "[]", the ssoPad string is returned even if it is
            // empty too.
            if (SSOConfig.VALUE_PHONE.equals(platform)) {
                SFLogN.info(TAG, "current platform is phone");
                if (!TextUtils.isEmpty(jsonPhone) && !EMPTY_SSOINFO.equals(jsonPhone)) {
                    return jsonPhone;
                } else {
                    return jsonPad;
                }

            } else {
                SFLogN.info(TAG, "current platform is pad");
                if (!TextUtils.isEmpty(jsonPad) && !EMPTY_SSOINFO.equals(jsonPad)) {
                    return jsonPad;
                } else {
                    return jsonPhone;
                }
            }
        } catch (Exception e) {
            SFLogN.error2(TAG, "ssoSyncGetSsoInfo fail", "JSONObject error", e);
            return "";
        }
    }

    public boolean appIsRecordingMode() {
        return mCurrentMode == SsoConsts.AppSsoMode.MODE_RECORDING;
    }

    public void updateAppSsoMode(SsoConsts.AppSsoMode mode) {
        mCurrentMode = mode;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public void notifyOnAuthLogout() {
        if (!mInit) {
            SFLogN.warn2(TAG, "notifyOnAuthLogout skipped", "SSOInfoManager not init, should wait init.");
            return;
        }
        SSOMonitor.getInstance().notifyOnAuthLogout();
    }

    /**
     * SSO接口获取单点信息成功后，通调用该接口，通知已获取到最新的单点信息，SDK内部会便于辅助单点登陆。
     */
    public void notifyOnSsoInfoUpdated() {
        if (!mInit) {
            SFLogN.warn2(TAG, "notifyOnSsoInfoUpdated skipped", "SSOInfoManager not init, should wait init.");
            return;
        }
        SFLogN.info(TAG, "notifyOnSsoInfoUpdated call, ssoEnabled: " + mDataProvider.ssoEnabled());
        // getSSOInfo runs only while the provider reports SSO enabled; otherwise nothing is sent
        // to SSOMonitor.
        if (mDataProvider.ssoEnabled()) {
            SSOMonitor.getInstance().notifyOnSsoInfoUpdated(getSSOInfo());
        }
    }

    /**
     * 检查是否需要安装webview的hook。
     */
    public void checkToInstallWebViewHook() {

        SFLogN.info(TAG, "checkToInstallWebViewHook call start.");
        if (!mInit) {
            SFLogN.warn2(TAG, "checkToInstallWebViewHook call, can not install webview hook.",
                    "SSOInfoManager not init, should waite init.");
            return;
        }

        if (!mDataProvider.webViewSsoEnabled()) {
            SFLogN.warn2(TAG, "checkToInstallWebViewHook call, can not install webview hook.",
                    "webview sso enable is false");
            return;
        }

        boolean recordMode = SSOMonitor.getInstance().isRequestRestartRecording();
        boolean hasRecordingWebCtrl = SSOMonitor.getInstance().hasRecodeWebControl();
        SFLogN.info(TAG, "checkToInstallWebViewHook call, isRecordingMode: " + recordMode
                + "  hasWebControl: " + hasRecordingWebCtrl);
        // The hook is installed when a recording restart was requested through
        // requestRestartRecording or when SSOMonitor already holds a recording web control;
        // mCurrentMode is not consulted.
        if (recordMode || hasRecordingWebCtrl) {
            WebViewSSOMonitor.getInstance().installHook();
        } else {
            SFLogN.info(TAG, "checkToInstallWebViewHook call end, not install webview hook.");
        }
    }

    /**
     * Only sets the flag; the hook itself is installed by a checkToInstallWebViewHook call that
     * sees it.
     */
    public void requestRestartRecording() {
        SSOMonitor.getInstance().setRequestRestartRecording(true);
    }

    public SSOInfoManager() {
    }

}
