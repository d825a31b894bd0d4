package com.garsadex.sdk.Internal;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.sdk.base.receiver.SFCommonReceiverManager;
import com.garsadex.sdk.lifecyclemonitor.ActivityLifeManager;
import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.uploadlog.UploadLogManager;
import com.garsadex.sdk.utils.SFLogN;

/**
 * SDK的进程级上下文，加载SDK时设置
 */
public class GarsadexCore {

    public static final String TAG = "GarsadexCore";

    private static Context sContext = null;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 保存应用上下文，并启动每个进程只需启动一次的SDK部件
     */
    public static synchronized void init(Context context) {
        // Keeps the application context so no Activity is held statically; falls back to the given
        // context when that returns null.
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // The same application context again is a no-op; a different one replaces sContext and
        // runs every setup step below again.
        if (sContext == appContext) {
            SFLogN.info(TAG, "init ignored, already started");
            return;
        }
        sContext = appContext;
        SFLogN.info(TAG, "init, packageName: " + appContext.getPackageName());

        // Foreground is set up only for an Application context; otherwise it is skipped without a
        // log.
        if (appContext instanceof Application) {
            Foreground.init((Application) appContext);
        }
        SFCommonReceiverManager.getInstance().init(appContext);
        ActivityLifeManager.setUpActivityLifeCallBack();
        UploadLogManager.getInstance().init();
    }

    public static Context getContext() {
        return sContext;
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static String getPackageName() {
        return sContext == null ? "" : sContext.getPackageName();
    }
}
