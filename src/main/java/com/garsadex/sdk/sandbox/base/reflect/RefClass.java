package com.garsadex.sdk.sandbox.base.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Binds a mirror class to the real class: each static RefMethod, RefStaticMethod or RefObject
 * field of the mirror gets the real member of the same name, and stays null when it is absent.
 */
public final class RefClass {

    private RefClass() {
    }

    /**
     * Class.forName also initializes the named class. If the class is missing, null is returned
     * and every mirror field stays null.
     */
    public static Class<?> load(Class<?> mirror, String className) {
        try {
            return load(mirror, Class.forName(className));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Ref fields must have no initializer of their own. The mirror's static initializers run in
     * textual order, and an initializer placed after the load call would overwrite the bound
     * member.
     */
    public static Class<?> load(Class<?> mirror, Class<?> real) {
        for (Field field : mirror.getDeclaredFields()) {
            // Instance fields are skipped, since set(null, ...) only works for static ones.
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Class<?> type = field.getType();
            try {
                Object member = null;
                if (type == RefMethod.class) {
                    member = new RefMethod<>(real, field);
                } else if (type == RefStaticMethod.class) {
                    member = new RefStaticMethod<>(real, field);
                } else if (type == RefObject.class) {
                    member = new RefObject<>(real, field);
                }
                // Fields of other types, TYPE among them, are left as they are.
                if (member != null) {
                    field.setAccessible(true);
                    field.set(null, member);
                }
            } catch (Exception e) {
                // the real class has no such member: the mirror field stays null
            }
        }
        // Returns the real class even when some members failed to bind.
        return real;
    }
}
