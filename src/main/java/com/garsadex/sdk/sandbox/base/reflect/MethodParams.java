package com.garsadex.sdk.sandbox.base.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exact parameter types of the mirrored method; without it the method is bound by name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MethodParams {
    /**
     * An empty array means exactly no parameters. It does not fall back to a lookup by name.
     */
    Class<?>[] value();
}
