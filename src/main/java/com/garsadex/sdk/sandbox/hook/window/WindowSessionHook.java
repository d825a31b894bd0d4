package com.garsadex.sdk.sandbox.hook.window;

import android.view.IWindowSession;
import android.view.WindowManagerGlobal;

import java.lang.reflect.Field;

/**
 * Hook of the process's window session (android.view.IWindowSession), installed as
 * WindowManagerGlobal's session.
 */
public class WindowSessionHook extends com.garsadex.sdk.sandbox.hook.BinderHook {

    private static WindowSessionHook sInstance;

    public WindowSessionHook(IWindowSession base) {
        super(base, IWindowSession.class);
    }

    public static synchronized WindowSessionHook getInstance() {
        if (sInstance == null) {
            // getWindowSession creates the session when there is none, so sWindowSession exists
            // before install replaces it.
            IWindowSession base = WindowManagerGlobal.getWindowSession();
            sInstance = base == null ? null : new WindowSessionHook(base);
        }
        return sInstance;
    }

    @Override
    public boolean isInstalled() {
        // peekWindowSession reads the field without creating a session.
        return WindowManagerGlobal.peekWindowSession() == getProxyInterface();
    }

    @Override
    public boolean install() {
        try {
            Field field = WindowManagerGlobal.class.getDeclaredField("sWindowSession");
            field.setAccessible(true);
            field.set(null, getProxyInterface());
        } catch (Exception e) {
            // A reflection failure returns false without reading the field back.
            return false;
        }
        return isInstalled();
    }
}
