package com.garsadex.sdk.sandbox.hook.clipboard;

/**
 * Hook of the Samsung clipboard service (clipboardEx, android.sec.clipboard.IClipboardService), which only
 * Samsung systems have: elsewhere there is no hook.
 */
public class SamsungClipboardHook extends com.garsadex.sdk.sandbox.hook.ServiceHook {

    private static final String SERVICE = "clipboardEx";
    private static final String TYPE = "android.sec.clipboard.IClipboardService";
    private static SamsungClipboardHook sInstance;

    public SamsungClipboardHook(Object base, Class<?> type) {
        super(base, type, SERVICE, TYPE);
    }

    public static synchronized SamsungClipboardHook getInstance() {
        if (sInstance == null) {
            // create gives null on systems other than Samsung, so sInstance stays null and every
            // call looks up the service again.
            sInstance = create(SERVICE, TYPE, SamsungClipboardHook::new);
        }
        return sInstance;
    }
}
