package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e;

/**
 * Hook of Honor's package manager extension (hwPackageManager, android.content.pm.IHwPackageManager),
 * which only Honor systems have: elsewhere there is no hook.
 */
public class Garsadex_a extends com.garsadex.sdk.sandbox.Garsadex_a.ServiceHook {

    private static final String SERVICE = "hwPackageManager";
    private static final String TYPE = "android.content.pm.IHwPackageManager";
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
