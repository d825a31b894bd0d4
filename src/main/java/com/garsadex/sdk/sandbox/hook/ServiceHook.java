package com.garsadex.sdk.sandbox.hook;

import android.os.IInterface;

import java.util.function.BiFunction;

/**
 * A hook of a system service that is installed in ServiceManager's cache under the service's name.
 */
public abstract class ServiceHook extends BinderHook {

    private final String serviceName;
    private final String descriptor;
    private boolean injected;

    protected ServiceHook(Object base, Class<?> type, String serviceName, String descriptor) {
        super(base, type);
        this.serviceName = serviceName;
        this.descriptor = descriptor;
    }

    /**
     * The hook over the system's service, made by make from the service and its interface, or null
     * when the system has no such service.
     */
    protected static <T> T create(String serviceName, String descriptor, BiFunction<Object, Class<?>, T> make) {
        // When the system has no such service, or this system lacks the interface class, the
        // result is null. Each subclass's getInstance then caches nothing and looks again on its
        // next call.
        IInterface base = getService(serviceName, descriptor);
        try {
            return base == null ? null : make.apply(base, Class.forName(descriptor));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean isInstalled() {
        return injected;
    }

    @Override
    public boolean install() {
        // The result of the last attempt is kept, and isInstalled reports it without checking the
        // cache again.
        injected = injectService(serviceName, descriptor);
        return injected;
    }
}
