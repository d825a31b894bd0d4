package com.garsadex.sdk.sandbox.hook.storage;

/**
 * Hook of the storage manager (mount, android.os.storage.IStorageManager), installed in
 * ServiceManager's cache.
 */
public class StorageManagerHook extends com.garsadex.sdk.sandbox.hook.ServiceHook {

    private static final String SERVICE = "mount";
    private static final String TYPE = "android.os.storage.IStorageManager";
    private static StorageManagerHook sInstance;

    public StorageManagerHook(Object base, Class<?> type) {
        super(base, type, SERVICE, TYPE);
    }

    public static synchronized StorageManagerHook getInstance() {
        if (sInstance == null) {
            // create gives null when the system has no mount service, and sInstance then stays
            // null.
            sInstance = create(SERVICE, TYPE, StorageManagerHook::new);
        }
        return sInstance;
    }
}
