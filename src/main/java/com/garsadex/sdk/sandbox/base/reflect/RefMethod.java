package com.garsadex.sdk.sandbox.base.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A method of a hidden class; call() throws unchecked when the call fails.
 */
public class RefMethod<T> {

    private final Method method;

    /**
     * Throws IllegalArgumentException when no such method is declared.
     */
    public RefMethod(Class<?> cls, Class<?>[] paramTypes, String name) {
        this.method = find(cls, name, paramTypes);
    }

    RefMethod(Class<?> cls, Field field) {
        MethodParams params = field.getAnnotation(MethodParams.class);
        this.method = find(cls, field.getName(), params == null ? null : params.value());
    }

    /**
     * Only methods declared by cls itself are searched, not inherited ones.
     */
    static Method find(Class<?> cls, String name, Class<?>[] paramTypes) {
        try {
            Method found = null;
            if (paramTypes != null) {
                found = cls.getDeclaredMethod(name, paramTypes);
            } else {
                // Without parameter types the first method with the name wins. getDeclaredMethods
                // has no fixed order, so with overloads the pick is unpredictable.
                for (Method m : cls.getDeclaredMethods()) {
                    if (m.getName().equals(name)) {
                        found = m;
                        break;
                    }
                }
            }
            if (found == null) {
                throw new NoSuchMethodException(cls.getName() + "." + name);
            }
            found.setAccessible(true);
            return found;
        } catch (NoSuchMethodException e) {
            // Wrapped as an unchecked exception, so RefClass.load's catch leaves the mirror field
            // null.
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        return (T) invoke(method, receiver, args);
    }

    /**
     * receiver is null for static methods.
     */
    static Object invoke(Method method, Object receiver, Object[] args) {
        try {
            return method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A RuntimeException thrown by the target is rethrown as is. Checked exceptions and
            // Errors arrive wrapped in a RuntimeException.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isExist() {
        return method != null;
    }
}
