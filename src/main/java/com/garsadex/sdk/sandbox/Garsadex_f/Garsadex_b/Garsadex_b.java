package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b;

/**
 * Hook of the MIUI clipboard service (miui_clipboard, miui.content.IMiuiClipboard), which only
 * MIUI systems have: elsewhere there is no hook.
 */
public class Garsadex_b extends com.garsadex.sdk.sandbox.Garsadex_a.ServiceHook {

    private static final String SERVICE = "miui_clipboard";
    private static final String TYPE = "miui.content.IMiuiClipboard";
    private static Garsadex_b sInstance;

    public Garsadex_b(Object base, Class<?> type) {
        super(base, type, SERVICE, TYPE);
    }

    public static synchronized Garsadex_b Garsadex_i() {
        if (sInstance == null) {
            sInstance = create(SERVICE, TYPE, Garsadex_b::new);
        }
        return sInstance;
    }
}
