package com.garsadex.sdk.sandbox.common;

/**
 * Preconditions.
 */
public class Preconditions {

    /**
     * Returns the reference so the check can sit inline in an assignment or call.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
