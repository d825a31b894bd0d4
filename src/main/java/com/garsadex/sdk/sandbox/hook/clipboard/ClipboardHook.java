package com.garsadex.sdk.sandbox.hook.clipboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.IClipboard;
import android.os.IInterface;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.log.SandboxLog;

import java.lang.reflect.Field;

/**
 * Hook of the system clipboard service (android.content.IClipboard): installed in ServiceManager's
 * cache and in the app's ClipboardManager.
 */
public class ClipboardHook extends com.garsadex.sdk.sandbox.hook.BinderHook {

    private static final String TAG = "ClipboardStub";
    private static ClipboardHook sInstance;

    public ClipboardHook(IInterface base) {
        super(base, IClipboard.class);
    }

    public static synchronized ClipboardHook getInstance() {
        if (sInstance == null) {
            IInterface base = getBaseService();
            // A null base leaves sInstance null, so the next call looks the service up again.
            sInstance = base == null ? null : new ClipboardHook(base);
        }
        return sInstance;
    }

    /**
     * @return the original clipboard service
     */
    public static IInterface getBaseService() {
        return getService(Context.CLIPBOARD_SERVICE, "android.content.IClipboard");
    }

    private static Field serviceField() throws NoSuchFieldException {
        Field field = ClipboardManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        return field;
    }

    @Override
    public boolean isInstalled() {
        try {
            // Only the ClipboardManager's field is compared. The ServiceManager cache entry is not
            // checked.
            return serviceField().get(SandboxManager.getContext().getSystemService(ClipboardManager.class)) == getProxyInterface();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean install() {
        try {
            // The cache entry covers lookups made later, and the field write covers the
            // ClipboardManager the context already returns. The cache result is ignored: install's
            // result rests only on the field.
            injectService(Context.CLIPBOARD_SERVICE, "android.content.IClipboard");
            serviceField().set(SandboxManager.getContext().getSystemService(ClipboardManager.class), getProxyInterface());
        } catch (Exception e) {
            SandboxLog.warning(TAG, "inject ClipboardManager failed: " + e);
        }
        return isInstalled();
    }
}
