package com.garsadex.sdk.sso.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 动态代理的基类，代为回答Object的equals、hashCode、toString
 */
public abstract class BaseInvocationHandler implements InvocationHandler {

    public boolean isObjectMethod(Method method) {
        return method.getDeclaringClass() == Object.class;
    }

    public Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                // Identity equality, consistent with identityHashCode below, so a proxy equals
                // only itself.
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                // Only equals, hashCode and toString reach a proxy handler from Object, so this
                // branch is toString, in Object.toString's format.
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
        }
    }
}
