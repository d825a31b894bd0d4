/*
 * Process-wide SSO settings kept in one static map. init fills the app id, platform, config
 * directory and request version from the data provider and the device, and setters later add
 * values such as the record URL and rand code. init reads the provider through
 * SSOInfoManager.getInstance(), so that manager's provider must be set first.
 */
package com.garsadex.sdk.sso;

import android.content.Context;

import com.garsadex.sdk.sso.activity.utils.UIHelper;
import com.garsadex.sdk.sso.adapter.ISsoDataProvider;
import com.garsadex.sdk.utils.SFLogN;

import java.io.File;
import java.util.HashMap;

public final class SSOConfig {
    public static final String TAG = "SSOConfig";
    /**
     * Holds mixed value types: strings for most keys and an Integer under KEY_VERSION.
     */
    public static HashMap<String, Object> mSSOConfig;

    public static final String KEY_TWFID = "twf_id";
    public static final String KEY_VPN_URL = "vpn_url";
    public static final String KEY_RECORD_URL = "record_url";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_CONFIG_DIR = "config_dir";
    public static final String KEY_RANDCODE = "rand_code";
    public static final String KEY_BACK_IMAGE = "back_image";
    public static final String KEY_SSO_TOKEN = "sso_token";
    public static final String KEY_VERSION = "version";
    public static final String VALUE_PAD = "pad";
    public static final String VALUE_PHONE = "phone";
    public static final int VERSION_SSO_REQUEST_PROXY = 1;
    public static final int VERSION_SSO_REQUEST_NORMAL = 2;

    public static final String CHARSET = "utf-8";
    public static boolean mInitOk = false;
    public static boolean mSSOEnable = false; //单点登录功能是否开启
    public static final String CONFIG_DIR = ".easyapp_sso";

    static {
        mSSOConfig = new HashMap<String, Object>();
    }

    public static void init(Context ctx) {
        ISsoDataProvider dataProvider = SSOInfoManager.getInstance()
                .getDataProvider();
        mSSOEnable = dataProvider.ssoEnabled();
        SFLogN.info(TAG, "sso enable:" + mSSOEnable);
        mSSOConfig.put(KEY_APP_ID, dataProvider.getAppId());
        // 判断实在手机还是在pad上
        if (UIHelper.isTablet(ctx))
            mSSOConfig.put(KEY_PLATFORM, VALUE_PAD);
        else
            mSSOConfig.put(KEY_PLATFORM, VALUE_PHONE);

        // The path is stored as an absolute string; building the File object does not create the
        // directory on disk.
        File path = new File(ctx.getFilesDir(), CONFIG_DIR);
        mSSOConfig.put(KEY_CONFIG_DIR, path.getAbsolutePath());
        mSSOConfig.put(KEY_VERSION, VERSION_SSO_REQUEST_NORMAL);
        mInitOk = true;
    }

    public static boolean initOK() {
        return mInitOk;
    }

    public static void putString(String key, String value) {
        mSSOConfig.put(key, value);
    }

    /**
     * Returns "" both for a missing key and for a non-String value, so getString(KEY_VERSION)
     * yields "" because the version is stored as an Integer.
     */
    public static String getString(String key) {
        Object value = mSSOConfig.get(key);
        if (value != null && value instanceof String)
            return (String) value;
        else
            return "";
    }

    public static void setRandcode(String value) {
        mSSOConfig.put(KEY_RANDCODE, value);
    }

    public static void setRecordUrl(String url) {
        mSSOConfig.put(KEY_RECORD_URL, url);
    }

    public static void setSSOVersion(int value) {
        mSSOConfig.put(KEY_VERSION, value);
    }

    /**
     * Falls back to VERSION_SSO_REQUEST_NORMAL (2) when no version was stored; the cast expects
     * the Integer written by init or setSSOVersion.
     */
    public static int getSSOVersion() {
        Object value = mSSOConfig.get(KEY_VERSION);
        if (value == null) {
            return VERSION_SSO_REQUEST_NORMAL;
        }
        return (Integer) value;
    }

    public static boolean isSSOEnable() {
        return mSSOEnable;
    }

}
