package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.IClipboard;
import android.os.IInterface;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b;

import java.lang.reflect.Field;

/**
 * Hook of the system clipboard service (android.content.IClipboard): installed in ServiceManager's
 * cache and in the app's ClipboardManager.
 */
public class Garsadex_a extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_a {

    private static final String TAG = "ClipboardStub";
    private static Garsadex_a sInstance;

    public Garsadex_a(IInterface base) {
        super(base, IClipboard.class);
    }

    public static synchronized Garsadex_a Garsadex_i() {
        if (sInstance == null) {
            IInterface base = Garsadex_h();
            sInstance = base == null ? null : new Garsadex_a(base);
        }
        return sInstance;
    }

    /**
     * @return the original clipboard service
     */
    public static IInterface Garsadex_h() {
        return getService(Context.CLIPBOARD_SERVICE, "android.content.IClipboard");
    }

    private static Field serviceField() throws NoSuchFieldException {
        Field field = ClipboardManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        return field;
    }

    @Override
    public boolean Garsadex_b() {
        try {
            return serviceField().get(SandboxManager.getContext().getSystemService(ClipboardManager.class)) == getProxyInterface();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean Garsadex_k() {
        try {
            injectService(Context.CLIPBOARD_SERVICE, "android.content.IClipboard");
            serviceField().set(SandboxManager.getContext().getSystemService(ClipboardManager.class), getProxyInterface());
        } catch (Exception e) {
            Garsadex_b.Garsadex_d(TAG, "inject ClipboardManager failed: " + e);
        }
        return Garsadex_b();
    }
}
