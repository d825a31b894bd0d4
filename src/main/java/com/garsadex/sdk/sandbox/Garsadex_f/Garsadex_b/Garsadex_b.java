package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b;

import android.os.IInterface;

/**
 * Hook of the MIUI clipboard service (miui_clipboard, miui.content.IMiuiClipboard), which only
 * MIUI systems have: elsewhere there is no hook.
 */
public class Garsadex_b extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_a {

    private static final String SERVICE = "miui_clipboard";
    private static final String TYPE = "miui.content.IMiuiClipboard";
    private static Garsadex_b sInstance;
    private boolean injected;

    public Garsadex_b(Object base, Class<?> type) {
        super(base, type);
    }

    public static synchronized Garsadex_b Garsadex_i() {
        if (sInstance == null) {
            IInterface base = getService(SERVICE, TYPE);
            try {
                sInstance = base == null ? null : new Garsadex_b(base, Class.forName(TYPE));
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
