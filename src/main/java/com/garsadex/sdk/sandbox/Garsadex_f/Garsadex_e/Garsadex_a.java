package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e;

import android.os.IInterface;

/**
 * Hook of Honor's package manager extension (hwPackageManager, android.content.pm.IHwPackageManager),
 * which only Honor systems have: elsewhere there is no hook.
 */
public class Garsadex_a extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_a {

    private static final String SERVICE = "hwPackageManager";
    private static final String TYPE = "android.content.pm.IHwPackageManager";
    private static Garsadex_a sInstance;
    private boolean injected;

    public Garsadex_a(Object base, Class<?> type) {
        super(base, type);
    }

    public static synchronized Garsadex_a Garsadex_i() {
        if (sInstance == null) {
            IInterface base = getService(SERVICE, TYPE);
            try {
                sInstance = base == null ? null : new Garsadex_a(base, Class.forName(TYPE));
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        return sInstance;
    }

    @Override
    public boolean Garsadex_b() {
        return injected;
    }

    @Override
    public boolean Garsadex_k() {
        injected = injectService(SERVICE, TYPE);
        return injected;
    }
}
