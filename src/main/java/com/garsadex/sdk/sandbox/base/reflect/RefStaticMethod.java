package com.garsadex.sdk.sandbox.base.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A static method of a hidden class; call() throws unchecked when the call fails.
 */
public class RefStaticMethod<T> {

    private final Method method;

    RefStaticMethod(Class<?> cls, Field field) {
        MethodParams params = field.getAnnotation(MethodParams.class);
        // Same lookup as RefMethod, so a missing method throws and the mirror field stays null.
        this.method = RefMethod.find(cls, field.getName(), params == null ? null : params.value());
    }

    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        // Invoked with a null receiver, so a target that is not static fails at call time.
        return (T) RefMethod.invoke(method, null, args);
    }
}
