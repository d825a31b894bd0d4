package com.garsadex.sdk.sandbox.hook.clipboard;

/**
 * Hook of the MIUI clipboard service (miui_clipboard, miui.content.IMiuiClipboard), which only
 * MIUI systems have: elsewhere there is no hook.
 */
public class MiuiClipboardHook extends com.garsadex.sdk.sandbox.hook.ServiceHook {

    private static final String SERVICE = "miui_clipboard";
    private static final String TYPE = "miui.content.IMiuiClipboard";
    private static MiuiClipboardHook sInstance;

    public MiuiClipboardHook(Object base, Class<?> type) {
        super(base, type, SERVICE, TYPE);
    }

    public static synchronized MiuiClipboardHook getInstance() {
        if (sInstance == null) {
            // create gives null on systems other than MIUI, so sInstance stays null and every call
            // looks up the service again.
            sInstance = create(SERVICE, TYPE, MiuiClipboardHook::new);
        }
        return sInstance;
    }
}
