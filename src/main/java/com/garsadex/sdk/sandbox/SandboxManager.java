/*
 * Holds process-wide sandbox state in one lazily created instance: the app context and package
 * name, a main-thread handler, the parsed sandbox config, and base system objects fetched through
 * mirror classes. initSandbox marks the instance as initialised, prepares hidden-API access,
 * registers web injection and captures the base objects. It then initialises ConfigManager and
 * BusinessManager on the main thread, posting them there if needed. setEnableSandBox must be
 * called before initialisation for the base objects to be captured, and the same flag gates the
 * file-isolation and whitelist getters. The static getters read fields of the singleton, and the
 * remaining methods forward share and policy settings to ConfigManager and ShareBusiness.
 */
package com.garsadex.sdk.sandbox;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;

import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.config.SFSandboxConfig;
import com.garsadex.sdk.sandbox.base.mirror.ActivityManagerNative;
import com.garsadex.sdk.sandbox.base.mirror.ActivityThread;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.business.share.ShareBusiness;
import com.garsadex.sdk.sandbox.common.utils.HiddenApiUtils;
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
    /**
     * Volatile, so isSandBoxInited sees the latest value from any thread without taking the lock
     * held by initSandbox.
     */
    public volatile boolean mIsSandBoxInited = false;
    public boolean mIsOriginFunInited = false;
    public String mPackageName;
    public Handler mMainHandler;

    public SFSandboxConfig mSFSandboxConfig;

    public static SandboxManager getInstance() {
        // Creation is guarded by the class lock, so concurrent first calls produce a single
        // instance.
        synchronized (SandboxManager.class) {
            if (sSandboxManager == null) {
                sSandboxManager = new SandboxManager();
            }
        }

        return sSandboxManager;
    }

    private SFSandboxConfig convertJsonConfig(String jsonStr){
        SFSandboxConfig.Builder builder = new SFSandboxConfig.Builder();
        // The sandbox is always marked enabled here. Missing keys fall back to optString's empty
        // string and optInt's 0, so fileIsolateEnable is true only for the value 1; for example
        // {"fileIsolateEnable":2} gives false.
        builder.setSandboxEnabled(true);
        try {
            JSONObject json = new JSONObject(jsonStr);
            builder.setHostAppPackageName(json.optString("hostAppPackageName"));
            builder.setFileIsolateEnable(json.optInt("fileIsolateEnable") == 1);
            builder.setFileIsolateWhiteList(json.optString("fileIsolateWhiteList"));
        } catch (JSONException e) {
            // A malformed string throws in the JSONObject constructor before any field is read, so
            // the built config carries only the enabled flag.
            SandboxLog.error(TAG, "Json convert exception", e);
        }
        return builder.build();
    }


    private synchronized void initSandbox(Context context, String sandboxConfig) {
        SandboxLog.info(TAG, "sandboxConfig: " + sandboxConfig);
        if (!isSandBoxInited()) {
            //convert
            mSFSandboxConfig = convertJsonConfig(sandboxConfig);
            SandboxLog.info(TAG, "after convert: " + mSFSandboxConfig.toString());
            // Delegates to the context-only overload, which repeats the inited check under the
            // same lock.
            initSandbox(context);
        }
    }

    private synchronized void initSandbox(Context context) {
        SandboxLog.info(TAG, "initSandbox , is init:  " + isSandBoxInited());
        if (!isSandBoxInited()) {
            // The flag is set before any setup, so a nested or later call skips the whole block.
            mIsSandBoxInited = true;
            // mContext must be set before initOriginFunctions, which reads it through getContext
            // when the sandbox is enabled.
            mContext = context;
            mPackageName = mContext.getPackageName();

            makeAccessAndroidPApi();

            com.garsadex.sdk.sandbox.webinject.WebInjectManager.getInstance().register(new com.garsadex.sdk.Internal.WebInjectImpl());
            // This also creates mMainHandler, which the off-main-thread branch below needs for its
            // post.
            initOriginFunctions();

            //初始化 config list，需在主线程执行
            if (isMainThread()) {
                ConfigManager.initConfig();
                com.garsadex.sdk.sandbox.business.BusinessManager.init();
            } else {
                // Off the main thread the config work is posted, so it runs after this method
                // returns and after the lock is released.
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ConfigManager.initConfig();
                        com.garsadex.sdk.sandbox.business.BusinessManager.init();
                    }
                });
            }
        }
        SandboxLog.info(TAG, "sandbox init done");
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public void initOriginFunctions() {
        if (mIsOriginFunInited) {
            SandboxLog.info(TAG, "initOriginFunctions not need init twice");
            return;
        }
        // Runs at most once. The handler is created whatever the enable flag, but the base objects
        // are captured only when the sandbox is enabled and otherwise stay null.
        mIsOriginFunInited = true;
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }

        if (mIsEnableSandBox) {
            mMainThread = ActivityThread.currentActivityThread.call();
            mBaseActivityManager = ActivityManagerNative.getDefault.call();
            mBasePackageManager = getContext().getPackageManager();
            mBaseClipBoardManager = com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook.getBaseService();
            mBaseInstrument = (Instrumentation) ActivityThread.mInstrumentation.get(mMainThread);
        }

        SandboxLog.info(TAG, "sandbox init origin function list done. mIsEnableSandBox=" + mIsEnableSandBox);
    }

    /**
     * 获取文件隔离的开关状态
     */
    public boolean getFileIsolationEnableStatus() {
        // The short-circuit means mSFSandboxConfig is read only when the sandbox is enabled.
        return mIsEnableSandBox && mSFSandboxConfig.isFileIsolateEnable();
    }

    /**
     * 返回默认的共享白名单，未启用沙箱时为空集合
     */
    public Set<String> getDefaultShareWhiteList() {
        return mIsEnableSandBox ? mSFSandboxConfig.getDefaultShareWhiteList() : Collections.EMPTY_SET;
    }

    /**
     * 获取文件隔离的额外数据，未启用沙箱时为 null
     */
    public String getFileIsolationExtra() {
        return mIsEnableSandBox ? mSFSandboxConfig.getFileIsolateWhiteList() : null;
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
        // After the policy for the package is updated, an H5 app triggers a broadcast with the
        // secure-clipboard H5 switch action, sent through the mContext stored by initSandbox.
        if (ConfigManager.isH5App()) {
            Intent intent = new Intent("com.garsadex.action.ACTION_SECURE_CLIPBOARD_SWITCH_TO_H5");
            mContext.sendBroadcast(intent);
        }
    }

    public void setMasterSlaveConfig(String masterSlaveConfig) {
        // shareLogCount is reset to 0 before the new config string is stored, as in setShareLogConfig.
        ShareBusiness.getInstance().shareLogCount = 0;
        ShareBusiness.getInstance().masterSlaveConfig = masterSlaveConfig;
    }

    public String getShareLogPath() {
        return "/GarsaDexShareLogs/";
    }

    public void setShareLogConfig(String shareLogConfig) {
        // Resets the share log counter while storing the new config string.
        ShareBusiness.getInstance().shareLogCount = 0;
        ShareBusiness.getInstance().shareLogConfig = shareLogConfig;
    }

    /**
     * 关闭共享功能
     */
    public void closeShareBusiness() {
        ShareConfig config = (ShareConfig) ConfigManager.getConfig("share_restriction");
        // The registered share config is set to disabled in place, then handed to ShareBusiness's
        // config holder so that sharing uses the disabled config.
        config.setEnabled(false);

        ShareBusiness.getInstance().getShareConfigHolder().setShareConfig(config);
    }

    /**
     * 安卓 P 新增非公开API检测，会导致宿主无法使用大量隐藏方法和反射
     */
    private void makeAccessAndroidPApi() {
        // Below Android P nothing is done; on P or later hidden-API exemptions are set so that
        // later reflection on hidden members can work.
        if (!com.garsadex.sdk.sandbox.common.utils.VersionUtils.isAndroidPOrLater()) {
            SandboxLog.info(TAG, "current version is not above android P, makeAccessAndroidPApi do nothing ");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            HiddenApiUtils.setHiddenApiExemptions();
        }
    }
}
