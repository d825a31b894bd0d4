package com.garsadex.sdk.sandbox.common;

/**
 * Preconditions.
 */
public class Garsadex_e {

    public static <T> T Garsadex_a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T Garsadex_a(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
