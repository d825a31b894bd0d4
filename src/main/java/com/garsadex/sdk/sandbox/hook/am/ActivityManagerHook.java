package com.garsadex.sdk.sandbox.hook.am;

import android.app.ActivityManager;
import android.app.IActivityManager;

import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.base.mirror.ActivityManagerNative;

import java.lang.reflect.Field;

/**
 * Hook of the activity manager (android.app.IActivityManager): installed as the instance of
 * ActivityManager's service singleton.
 */
public class ActivityManagerHook extends com.garsadex.sdk.sandbox.hook.BinderHook {

    private static final String TAG = "ActivityManagerStub";
    private static ActivityManagerHook sInstance;

    public ActivityManagerHook(Object base) {
        super(base, IActivityManager.class);
    }

    public static synchronized ActivityManagerHook getInstance() {
        if (sInstance == null) {
            // A null default leaves sInstance null, so the next getInstance call tries again.
            Object base = ActivityManagerNative.getDefault.call();
            sInstance = base == null ? null : new ActivityManagerHook(base);
        }
        return sInstance;
    }

    private static Object singleton() throws Exception {
        Field field = ActivityManager.class.getDeclaredField("IActivityManagerSingleton");
        field.setAccessible(true);
        Object singleton = field.get(null);
        // Calling get() makes the Singleton create its instance first. That way mInstance is
        // already set when it is read or replaced, and a later get() will not build a fresh
        // instance over the hook.
        singleton.getClass().getMethod("get").invoke(singleton);
        return singleton;
    }

    private static Field instanceField() throws Exception {
        Field field = Class.forName("android.util.Singleton").getDeclaredField("mInstance");
        field.setAccessible(true);
        return field;
    }

    @Override
    public boolean isInstalled() {
        try {
            // Any reflection failure, such as a system without IActivityManagerSingleton, counts
            // as not installed.
            return instanceField().get(singleton()) == getProxyInterface();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean install() {
        try {
            instanceField().set(singleton(), getProxyInterface());
        } catch (Exception e) {
            SandboxLog.warning(TAG, "inject IActivityManager failed: " + e);
        }
        // The result comes from reading the field back, not from whether the set threw.
        return isInstalled();
    }
}
