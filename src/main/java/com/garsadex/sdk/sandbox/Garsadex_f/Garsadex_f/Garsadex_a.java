package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_f;

import android.os.IInterface;

/**
 * Hook of the storage manager (mount, android.os.storage.IStorageManager), installed in
 * ServiceManager's cache.
 */
public class Garsadex_a extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_a {

    private static final String SERVICE = "mount";
    private static final String TYPE = "android.os.storage.IStorageManager";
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
