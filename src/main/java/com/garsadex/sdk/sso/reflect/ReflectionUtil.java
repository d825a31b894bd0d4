package com.garsadex.sdk.sso.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtil {

    /**
     * 在target的类及父类中查找方法并设为可访问；params为null表示无参数
     */
    public static Method findMethod(Object target, String name, Class<?>... params) throws NoSuchMethodException {
        // Callers pass (Class<?>[]) null for no-argument methods; it becomes an empty array here.
        if (params == null) {
            params = new Class<?>[0];
        }
        // Walks up to Object, so private and inherited methods are found and the one closest to
        // the runtime class wins; interface default methods are not searched.
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(name + " in " + target.getClass().getName());
    }

    /**
     * 在target的类及父类中查找字段并设为可访问
     */
    public static Field findField(Object target, String name) throws NoSuchFieldException {
        // Same walk as findMethod; a field hidden by a subclass field of the same name resolves to
        // the subclass one.
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name + " in " + target.getClass().getName());
    }
}
