package com.garsadex.sdk.sandbox.hook.handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A handler of one hooked method (or of every method, under "hook_all"). It is given the
 * original object, never the proxy. A handler registered later under the same name comes first;
 * its default call goes on to the earlier one, and the last in line calls the original.
 */
public abstract class MethodHandler {

    /** The handler registered before this one under the same name. */
    MethodHandler previous;

    /**
     * @return the hooked method's name, or "hook_all"
     */
    public abstract String getMethodName();

    /**
     * @return whether the handler applies now
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * The call; by default the earlier handler's, or the original method's.
     */
    public Object handleCall(Object who, Method method, Object... args) {
        // A disabled earlier handler ends the chain here. The original method is called, and
        // handlers before that one are not consulted.
        if (previous != null && previous.isEnabled()) {
            // This goes through call rather than handleCall, so the earlier handler's afterCall
            // also runs.
            return previous.call(who, method, args);
        }
        return invoke(who, method, args);
    }

    /**
     * After the call; by default the result is kept.
     */
    public Object afterCall(Object who, Method method, Object[] args, Object result) {
        return result;
    }

    public final Object call(Object who, Method method, Object[] args) {
        Object result = handleCall(who, method, args);
        return afterCall(who, method, args, result);
    }

    public void setPrevious(MethodHandler previous) {
        this.previous = previous;
    }

    /**
     * Calls the original method and passes on what it throws, unwrapped.
     */
    public static Object invoke(Object who, Method method, Object[] args) {
        try {
            // This lets the original's non-public methods be called too.
            method.setAccessible(true);
            return method.invoke(who, args);
        } catch (InvocationTargetException e) {
            // The original's own exception reaches the caller as it was thrown, checked ones
            // included, though no throws clause declares them.
            throw MethodHandler.<RuntimeException>sneakyThrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
        // The cast is erased at runtime, so the throwable is thrown unchanged whatever its type.
        throw (T) t;
    }
}
