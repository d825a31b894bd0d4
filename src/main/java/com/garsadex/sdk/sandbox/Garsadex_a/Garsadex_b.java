package com.garsadex.sdk.sandbox.Garsadex_a;

/**
 * A hook over a system object: the handlers registered on it see every call made on the
 * installed replacement.
 */
public interface Garsadex_b {

    /**
     * Registers a handler under its method name ("hook_all" for every method).
     */
    void Garsadex_a(com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.Garsadex_a handler);

    /**
     * @return the original object
     */
    Object Garsadex_d();

    /**
     * @return whether the replacement is installed
     */
    boolean Garsadex_b();

    /**
     * Installs the replacement (again).
     *
     * @return whether it is installed now
     */
    boolean Garsadex_k();
}
