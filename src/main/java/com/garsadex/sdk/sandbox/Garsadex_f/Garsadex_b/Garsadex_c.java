package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b;

import android.os.IInterface;

/**
 * Hook of the Samsung clipboard service (clipboardEx, android.sec.clipboard.IClipboardService), which only
 * Samsung systems have: elsewhere there is no hook.
 */
public class Garsadex_c extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_a {

    private static final String SERVICE = "clipboardEx";
    private static final String TYPE = "android.sec.clipboard.IClipboardService";
    private static Garsadex_c sInstance;
    private boolean injected;

    public Garsadex_c(Object base, Class<?> type) {
        super(base, type);
    }

    public static synchronized Garsadex_c Garsadex_i() {
        if (sInstance == null) {
            IInterface base = getService(SERVICE, TYPE);
            try {
                sInstance = base == null ? null : new Garsadex_c(base, Class.forName(TYPE));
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
