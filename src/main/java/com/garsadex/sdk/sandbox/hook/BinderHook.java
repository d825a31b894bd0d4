package com.garsadex.sdk.sandbox.hook;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.garsadex.sdk.sandbox.log.SandboxLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * A hook over a binder interface: a proxy of the interface hands each call to the handlers,
 * which get the original object.
 */
public abstract class BinderHook implements com.garsadex.sdk.sandbox.hook.Hook, InvocationHandler {

    private static final String TAG = "MethodInvocationStub";

    private final Object base;
    private final Object proxy;
    private final MethodHandlers handlers = new MethodHandlers();

    protected BinderHook(Object base, Class<?> type) {
        this.base = base;
        // The proxy implements only the given interface and is loaded by that interface's class
        // loader.
        this.proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
    }

    @Override
    public void addHandler(com.garsadex.sdk.sandbox.hook.handler.MethodHandler handler) {
        handlers.add(handler);
    }

    @Override
    public Object getBaseInterface() {
        return base;
    }

    /**
     * @return the replacement that is installed in place of the original
     */
    public Object getProxyInterface() {
        return proxy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            // equals is identity with the proxy. hashCode and toString go to this hook, not to the
            // original.
            return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
        }
        // Returns the real binder, so whatever the caller passes on to other processes is the
        // system's binder.
        if (method.getName().equals("asBinder") && base instanceof IInterface) {
            return ((IInterface) base).asBinder();
        }
        // Every other call goes to the handlers, which receive the original object.
        return handlers.call(base, method, args);
    }

    /**
     * The original binder interface of a system service, or null when the system has none.
     */
    protected static IInterface getService(String serviceName, String typeName) {
        try {
            IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, serviceName);
            if (binder == null) {
                return null;
            }
            // E.g. typeName "android.content.IClipboard" loads "android.content.IClipboard$Stub".
            // Its asInterface wraps the binder.
            return (IInterface) Class.forName(typeName + "$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
        } catch (Throwable e) {
            // Any failure, including a missing class or method, gives null after a log line.
            SandboxLog.warning(TAG, "service " + serviceName + " not found: " + e);
            return null;
        }
    }

    /**
     * Puts into ServiceManager's cache a binder whose local interface is the proxy, so a later
     * Stub.asInterface of the service gives the proxy.
     */
    @SuppressWarnings("unchecked")
    protected boolean injectService(String serviceName, String descriptor) {
        try {
            // Only later lookups through ServiceManager see the replacement. Objects already
            // holding the original keep it.
            java.lang.reflect.Field cache = Class.forName("android.os.ServiceManager").getDeclaredField("sCache");
            cache.setAccessible(true);
            Binder binder = new Binder();
            // With the interface attached, queryLocalInterface on this descriptor returns the
            // proxy, so asInterface hands it out without IPC. The descriptor must be the
            // interface's own.
            binder.attachInterface((IInterface) proxy, descriptor);
            ((Map<String, IBinder>) cache.get(null)).put(serviceName, binder);
            return true;
        } catch (Throwable e) {
            SandboxLog.warning(TAG, "inject " + serviceName + " failed: " + e);
            return false;
        }
    }
}
