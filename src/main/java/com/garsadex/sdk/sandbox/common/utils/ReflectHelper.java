package com.garsadex.sdk.sandbox.common.utils;

import java.lang.reflect.Method;

/**
 * Reflective calls that give null instead of throwing.
 */
public class ReflectHelper {

    /**
     * The parameter types to pass for a method that takes none.
     */
    public static final Class<?>[] PARAM_TYPE_VOID = new Class<?>[0];

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] paramTypes, Object... args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, paramTypes);
            // Lets private or hidden methods be called too.
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Throwable e) {
            // Any failure gives null, including an exception thrown by the method. A null result
            // and a failure cannot be told apart.
            return null;
        }
    }
}
