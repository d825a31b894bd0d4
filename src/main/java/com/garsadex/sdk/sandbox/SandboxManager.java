package com.garsadex.sdk.sandbox;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;

import com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b;
import com.garsadex.sdk.sandbox.Garsadex_e.Garsadex_a;
import com.garsadex.sdk.sandbox.base.mirror.ActivityManagerNative;
import com.garsadex.sdk.sandbox.base.mirror.ActivityThread;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.business.Garsadex_f.Garsadex_f;
import com.garsadex.sdk.sandbox.common.utils.Garsadex_j;
import com.garsadex.sdk.sandbox.config.ShareConfig;

import java.util.Collections;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class SandboxManager {
    public static final String TAG = "SandboxManager";
    public static SandboxManager sSandboxManager;
    public static final String EXTRA_MASTER_SLAVE_UUID_DATA = "com.garsadex.easyapp.masterslave.uuid";
    public static final String EXTRA_SHARELOG_UUID_DATA = "com.garsadex.easyapp.sharelog.uuid";
    public Object mBaseActivityManager;
    public Object mMainThread;
    public Context mContext;
    public Instrumentation mBaseInstrument;
    public IInterface mBaseClipBoardManager;
    public PackageManager mBasePackageManager;
    public boolean mIsEnableSandBox = false;
    public volatile boolean mIsSandBoxInited = false;
    public boolean mIsOriginFunInited = false;
    public String mPackageName;
    public Handler mMainHandler;

    public Garsadex_a mSFSandboxConfig;

    /**
     * Lazily creates the singleton under the class lock, so concurrent first calls get one
     * instance.
     */
    public static SandboxManager getInstance() {
        synchronized (SandboxManager.class) {
            if (sSandboxManager == null) {
                sSandboxManager = new SandboxManager();
            }
        }

        return sSandboxManager;
    }

    private Garsadex_a convertJsonConfig(String jsonStr){
        Garsadex_a.Garsadex_b builder = new Garsadex_a.Garsadex_b();
        builder.Garsadex_b(true);
        try {
            JSONObject json = new JSONObject(jsonStr);
            builder.Garsadex_a(json.optString("hostAppPackageName"));
            // The flag is enabled only when fileIsolateEnable is exactly 1; a missing key reads as
            // 0 and disables it.
            builder.Garsadex_a(json.optInt("fileIsolateEnable") == 1);
            builder.Garsadex_b(json.optString("fileIsolateWhiteList"));
        } catch (JSONException e) {
            // On malformed JSON the builder keeps whatever was set before the failure, so a
            // partial or default config is still returned, never null.
            Garsadex_b.Garsadex_a(TAG, "Json convert exception", e);
        }
        return builder.Garsadex_a();
    }


    private synchronized void initSandbox(Context context, String sandboxConfig) {
        Garsadex_b.Garsadex_c(TAG, "sandboxConfig: " + sandboxConfig);
        if (!isSandBoxInited()) {
            //convert
            mSFSandboxConfig = convertJsonConfig(sandboxConfig);
            Garsadex_b.Garsadex_c(TAG, "after convert: " + mSFSandboxConfig.toString());
            initSandbox(context);
        }
    }

    private synchronized void initSandbox(Context context) {
        Garsadex_b.Garsadex_c(TAG, "initSandbox , is init:  " + isSandBoxInited());
        if (!isSandBoxInited()) {
            // Set before any further setup, so a re-entrant or repeated call skips initialisation
            // even if a later step throws.
            mIsSandBoxInited = true;
            mContext = context;
            mPackageName = mContext.getPackageName();

            // Must run before the hooks below, which depend on reflective access to hidden APIs.
            makeAccessAndroidPApi();

            com.garsadex.sdk.sandbox.Garsadex_b.Garsadex_a.Garsadex_f().Garsadex_a(new com.garsadex.sdk.Internal.WebInjectImpl());
            // Reads mIsEnableSandBox, so setEnableSandBox must be called before init for the base
            // managers to be captured.
            initOriginFunctions();

            //初始化 config list，需在主线程执行
            if (isMainThread()) {
                ConfigManager.initConfig();
                com.garsadex.sdk.sandbox.business.BusinessManager.init();
            } else {
                // Off the main thread the config setup is posted, so it may not have run yet when
                // this method returns.
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ConfigManager.initConfig();
                        com.garsadex.sdk.sandbox.business.BusinessManager.init();
                    }
                });
            }
        }
        Garsadex_b.Garsadex_c(TAG, "sandbox init done");
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Runs once per process; the main-thread Handler is created even when the sandbox is disabled,
     * since initSandbox posts through it.
     */
    public void initOriginFunctions() {
        if (mIsOriginFunInited) {
            Garsadex_b.Garsadex_c(TAG, "initOriginFunctions not need init twice");
            return;
        }
        mIsOriginFunInited = true;
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }

        if (mIsEnableSandBox) {
            mMainThread = ActivityThread.currentActivityThread.call();
            mBaseActivityManager = ActivityManagerNative.getDefault.call();
            mBasePackageManager = getContext().getPackageManager();
            mBaseClipBoardManager = com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.Garsadex_a.Garsadex_h();
            mBaseInstrument = (Instrumentation) ActivityThread.mInstrumentation.get(mMainThread);
        }

        Garsadex_b.Garsadex_c(TAG, "sandbox init origin function list done. mIsEnableSandBox=" + mIsEnableSandBox);
    }

    /**
     * 获取文件隔离的开关状态
     */
    public boolean getFileIsolationEnableStatus() {
        // Requires the sandbox to have been initialised when enabled; mSFSandboxConfig is null
        // until initSandbox(Context, String) runs.
        return mIsEnableSandBox && mSFSandboxConfig.Garsadex_a();
    }

    /**
     * 返回默认的共享白名单，未启用沙箱时为空集合
     */
    public Set<String> getDefaultShareWhiteList() {
        // The raw empty set is returned unmodifiable, so callers must not add to it.
        return mIsEnableSandBox ? mSFSandboxConfig.Garsadex_b() : Collections.EMPTY_SET;
    }

    /**
     * 获取文件隔离的额外数据，未启用沙箱时为 null
     */
    public String getFileIsolationExtra() {
        return mIsEnableSandBox ? mSFSandboxConfig.Garsadex_c() : null;
    }

    public void setEnableSandBox(boolean enableSandBox) {
        this.mIsEnableSandBox = enableSandBox;
    }

    public boolean isEnableSandBox() {
        return mIsEnableSandBox;
    }

    public static boolean isSandBoxInited() {
        return getInstance().mIsSandBoxInited;
    }

    public static Object getBaseActivityManager() {
        return getInstance().mBaseActivityManager;
    }

    public static Object mainThread() {
        return getInstance().mMainThread;
    }

    public static Context getContext() {
        return getInstance().mContext;
    }

    public static void setContext(Context context) {
        getInstance().mContext = context;
    }

    public static Instrumentation getBaseInstrumentation() {
        return getInstance().mBaseInstrument;
    }

    public static IInterface getBaseClipBoardManager() {
        return getInstance().mBaseClipBoardManager;
    }

    public static PackageManager getBasePackageManager() {
        return getInstance().mBasePackageManager;
    }

    public static String getPackageName() {
        return getInstance().mPackageName;
    }

    public static Handler getMainHandler() {
        return getInstance().mMainHandler;
    }

    public void updatePolicyByPackageId(String packageName) {
        ConfigManager.updatePolicyByPackageId(packageName);
        if (ConfigManager.isH5App()) {
            Intent intent = new Intent("com.garsadex.action.ACTION_SECURE_CLIPBOARD_SWITCH_TO_H5");
            mContext.sendBroadcast(intent);
        }
    }

    public void setMasterSlaveConfig(String masterSlaveConfig) {
        // Garsadex_q is reset to 0 before the new config string is stored, as in setShareLogConfig.
        Garsadex_f.Garsadex_c().Garsadex_q = 0;
        Garsadex_f.Garsadex_c().Garsadex_p = masterSlaveConfig;
    }

    public String getShareLogPath() {
        return "/GarsaDexShareLogs/";
    }

    public void setShareLogConfig(String shareLogConfig) {
        Garsadex_f.Garsadex_c().Garsadex_q = 0;
        Garsadex_f.Garsadex_c().Garsadex_o = shareLogConfig;
    }

    /**
     * 关闭共享功能
     */
    public void closeShareBusiness() {
        ShareConfig config = (ShareConfig) ConfigManager.getConfig("share_restriction");
        // Assumes the "share_restriction" config exists; unlike updateShareConfig, there is no
        // null check here.
        config.setEnabled(false);

        Garsadex_f.Garsadex_c().Garsadex_d().Garsadex_a(config);
    }

    /**
     * 安卓 P 新增非公开API检测，会导致宿主无法使用大量隐藏方法和反射
     */
    private void makeAccessAndroidPApi() {
        // Returns early below Android P, so the SDK_INT check that follows only matters on P and
        // above.
        if (!com.garsadex.sdk.sandbox.common.utils.Garsadex_b.Garsadex_e()) {
            Garsadex_b.Garsadex_c(TAG, "current version is not above android P, makeAccessAndroidPApi do nothing ");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Garsadex_j.Garsadex_a();
        }
    }
}
