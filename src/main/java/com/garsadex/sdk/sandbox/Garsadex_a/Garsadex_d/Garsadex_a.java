package com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A handler of one hooked method (or of every method, under "hook_all"). It is given the
 * original object, never the proxy. A handler registered later under the same name comes first;
 * its default call goes on to the earlier one, and the last in line calls the original.
 */
public abstract class Garsadex_a {

    /** The handler registered before this one under the same name. */
    Garsadex_a previous;

    /**
     * @return the hooked method's name, or "hook_all"
     */
    public abstract String Garsadex_a();

    /**
     * @return whether the handler applies now
     */
    public boolean Garsadex_b() {
        return true;
    }

    /**
     * The call; by default the earlier handler's, or the original method's.
     */
    public Object Garsadex_b(Object who, Method method, Object... args) {
        if (previous != null && previous.Garsadex_b()) {
            return previous.call(who, method, args);
        }
        return invoke(who, method, args);
    }

    /**
     * After the call; by default the result is kept.
     */
    public Object Garsadex_a(Object who, Method method, Object[] args, Object result) {
        return result;
    }

    public final Object call(Object who, Method method, Object[] args) {
        Object result = Garsadex_b(who, method, args);
        return Garsadex_a(who, method, args, result);
    }

    public void setPrevious(Garsadex_a previous) {
        this.previous = previous;
    }

    /**
     * Calls the original method and passes on what it throws, unwrapped.
     */
    public static Object invoke(Object who, Method method, Object[] args) {
        try {
            method.setAccessible(true);
            return method.invoke(who, args);
        } catch (InvocationTargetException e) {
            throw Garsadex_a.<RuntimeException>sneakyThrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
