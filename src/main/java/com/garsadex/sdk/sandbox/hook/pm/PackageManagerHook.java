package com.garsadex.sdk.sandbox.hook.pm;

import android.content.pm.IPackageManager;

import com.garsadex.sdk.sandbox.SandboxManager;

import java.lang.reflect.Field;

/**
 * Hook of the package manager (android.content.pm.IPackageManager): installed as ActivityThread's
 * sPackageManager and as the app's ApplicationPackageManager's mPM.
 */
public class PackageManagerHook extends com.garsadex.sdk.sandbox.hook.BinderHook {

    private static final String TAG = "PackageManagerStub";
    private static PackageManagerHook sInstance;

    public PackageManagerHook(Object base) {
        super(base, IPackageManager.class);
    }

    public static synchronized PackageManagerHook getInstance() {
        if (sInstance == null) {
            // A null base leaves sInstance null, so the next call tries again.
            Object base = getService("package", "android.content.pm.IPackageManager");
            sInstance = base == null ? null : new PackageManagerHook(base);
        }
        return sInstance;
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Override
    public boolean isInstalled() {
        try {
            // Only the static sPackageManager is compared; mPM is not checked.
            return field(Class.forName("android.app.ActivityThread"), "sPackageManager").get(null) == getProxyInterface();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean install() {
        try {
            // If this set throws, mPM is left untouched, and the warning is logged instead.
            field(Class.forName("android.app.ActivityThread"), "sPackageManager").set(null, getProxyInterface());
            Object pm = SandboxManager.getContext().getPackageManager();
            // The context's package manager keeps its own mPM reference, so it is replaced as well
            // as the static.
            field(Class.forName("android.app.ApplicationPackageManager"), "mPM").set(pm, getProxyInterface());
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.log.SandboxLog.warning(TAG, "inject IPackageManager failed: " + e);
        }
        return isInstalled();
    }
}
