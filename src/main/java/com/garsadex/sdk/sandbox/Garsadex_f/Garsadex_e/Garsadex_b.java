package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e;

import android.content.pm.IPackageManager;

import com.garsadex.sdk.sandbox.SandboxManager;

import java.lang.reflect.Field;

/**
 * Hook of the package manager (android.content.pm.IPackageManager): installed as ActivityThread's
 * sPackageManager and as the app's ApplicationPackageManager's mPM.
 */
public class Garsadex_b extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_a {

    private static final String TAG = "PackageManagerStub";
    private static Garsadex_b sInstance;

    public Garsadex_b(Object base) {
        super(base, IPackageManager.class);
    }

    public static synchronized Garsadex_b Garsadex_i() {
        if (sInstance == null) {
            Object base = getService("package", "android.content.pm.IPackageManager");
            sInstance = base == null ? null : new Garsadex_b(base);
        }
        return sInstance;
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Override
    public boolean Garsadex_b() {
        try {
            return field(Class.forName("android.app.ActivityThread"), "sPackageManager").get(null) == getProxyInterface();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean Garsadex_k() {
        try {
            field(Class.forName("android.app.ActivityThread"), "sPackageManager").set(null, getProxyInterface());
            Object pm = SandboxManager.getContext().getPackageManager();
            field(Class.forName("android.app.ApplicationPackageManager"), "mPM").set(pm, getProxyInterface());
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b.Garsadex_d(TAG, "inject IPackageManager failed: " + e);
        }
        return Garsadex_b();
    }
}
