package com.garsadex.sdk.sandbox.hook;

import com.garsadex.sdk.sandbox.hook.handler.MethodHandler;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The handlers of one hook by method name, and the dispatch of a call to them.
 */
public class MethodHandlers {

    private final Map<String, MethodHandler> handlers = new ConcurrentHashMap<>();

    public synchronized void add(MethodHandler handler) {
        // A second handler for the same name replaces the first and keeps it as its previous one.
        handler.setPrevious(handlers.put(handler.getMethodName(), handler));
    }

    /**
     * Hands the call to the handler of its method, else to the "hook_all" one, if it applies;
     * otherwise calls the original.
     */
    public Object call(Object base, Method method, Object[] args) {
        MethodHandler handler = handlers.get(method.getName());
        if (handler == null) {
            // "hook_all" is used only for methods without a handler of their own.
            handler = handlers.get("hook_all");
        }
        // A disabled handler leads straight to the original call, not on to "hook_all".
        if (handler != null && handler.isEnabled()) {
            return handler.call(base, method, args);
        }
        return MethodHandler.invoke(base, method, args);
    }
}
