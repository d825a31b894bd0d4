package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_g;

import android.view.IWindowSession;
import android.view.WindowManagerGlobal;

import java.lang.reflect.Field;

/**
 * Hook of the process's window session (android.view.IWindowSession), installed as
 * WindowManagerGlobal's session.
 */
public class Garsadex_a extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_a {

    private static Garsadex_a sInstance;

    public Garsadex_a(IWindowSession base) {
        super(base, IWindowSession.class);
    }

    public static synchronized Garsadex_a Garsadex_i() {
        if (sInstance == null) {
            IWindowSession base = WindowManagerGlobal.getWindowSession();
            sInstance = base == null ? null : new Garsadex_a(base);
        }
        return sInstance;
    }

    @Override
    public boolean Garsadex_b() {
        return WindowManagerGlobal.peekWindowSession() == getProxyInterface();
    }

    @Override
    public boolean Garsadex_k() {
        try {
            Field field = WindowManagerGlobal.class.getDeclaredField("sWindowSession");
            field.setAccessible(true);
            field.set(null, getProxyInterface());
        } catch (Exception e) {
            return false;
        }
        return Garsadex_b();
    }
}
