package com.garsadex.sdk.sandbox.hook;

/**
 * A hook over a system object: the handlers registered on it see every call made on the
 * installed replacement.
 */
public interface Hook {

    /**
     * Registers a handler under its method name ("hook_all" for every method).
     */
    void addHandler(com.garsadex.sdk.sandbox.hook.handler.MethodHandler handler);

    /**
     * @return the original object
     */
    Object getBaseInterface();

    /**
     * @return whether the replacement is installed
     */
    boolean isInstalled();

    /**
     * Installs the replacement (again).
     *
     * @return whether it is installed now
     */
    boolean install();
}
