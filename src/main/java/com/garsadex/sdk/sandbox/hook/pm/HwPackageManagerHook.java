package com.garsadex.sdk.sandbox.hook.pm;

/**
 * Hook of Honor's package manager extension (hwPackageManager, android.content.pm.IHwPackageManager),
 * which only Honor systems have: elsewhere there is no hook.
 */
public class HwPackageManagerHook extends com.garsadex.sdk.sandbox.hook.ServiceHook {

    private static final String SERVICE = "hwPackageManager";
    private static final String TYPE = "android.content.pm.IHwPackageManager";
    private static HwPackageManagerHook sInstance;

    public HwPackageManagerHook(Object base, Class<?> type) {
        super(base, type, SERVICE, TYPE);
    }

    public static synchronized HwPackageManagerHook getInstance() {
        if (sInstance == null) {
            // create gives null on systems without hwPackageManager, so sInstance stays null and
            // every call looks up the service again.
            sInstance = create(SERVICE, TYPE, HwPackageManagerHook::new);
        }
        return sInstance;
    }
}
