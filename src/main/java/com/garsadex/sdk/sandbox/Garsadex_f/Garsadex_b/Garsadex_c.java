package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b;

/**
 * Hook of the Samsung clipboard service (clipboardEx, android.sec.clipboard.IClipboardService), which only
 * Samsung systems have: elsewhere there is no hook.
 */
public class Garsadex_c extends com.garsadex.sdk.sandbox.Garsadex_a.ServiceHook {

    private static final String SERVICE = "clipboardEx";
    private static final String TYPE = "android.sec.clipboard.IClipboardService";
    private static Garsadex_c sInstance;

    public Garsadex_c(Object base, Class<?> type) {
        super(base, type, SERVICE, TYPE);
    }

    public static synchronized Garsadex_c Garsadex_i() {
        if (sInstance == null) {
            sInstance = create(SERVICE, TYPE, Garsadex_c::new);
        }
        return sInstance;
    }
}
