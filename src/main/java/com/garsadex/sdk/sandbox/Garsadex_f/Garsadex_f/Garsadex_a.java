package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_f;

/**
 * Hook of the storage manager (mount, android.os.storage.IStorageManager), installed in
 * ServiceManager's cache.
 */
public class Garsadex_a extends com.garsadex.sdk.sandbox.Garsadex_a.ServiceHook {

    private static final String SERVICE = "mount";
    private static final String TYPE = "android.os.storage.IStorageManager";
    private static Garsadex_a sInstance;

    public Garsadex_a(Object base, Class<?> type) {
        super(base, type, SERVICE, TYPE);
    }

    public static synchronized Garsadex_a Garsadex_i() {
        if (sInstance == null) {
            sInstance = create(SERVICE, TYPE, Garsadex_a::new);
        }
        return sInstance;
    }
}
