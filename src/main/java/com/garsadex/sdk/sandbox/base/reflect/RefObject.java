package com.garsadex.sdk.sandbox.base.reflect;

import java.lang.reflect.Field;

/**
 * A field of a hidden class; get() gives null and set() does nothing when access fails.
 */
public class RefObject<T> {

    private final Field field;

    /**
     * Only fields declared by cls itself are found. A missing one throws and leaves the mirror
     * field null.
     */
    RefObject(Class<?> cls, Field mirrorField) throws NoSuchFieldException {
        this.field = cls.getDeclaredField(mirrorField.getName());
        this.field.setAccessible(true);
    }

    @SuppressWarnings("unchecked")
    public T get(Object receiver) {
        try {
            // A null result cannot be told apart from a failed read, such as a null receiver for
            // an instance field.
            return (T) field.get(receiver);
        } catch (Exception e) {
            return null;
        }
    }

    public void set(Object receiver, T value) {
        try {
            // Failures, such as a value of the wrong type, are swallowed.
            field.set(receiver, value);
        } catch (Exception e) {
            // left unchanged
        }
    }
}
