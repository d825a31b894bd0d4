package com.garsadex.sdk.sandbox.Garsadex_a;

import com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.Garsadex_a;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The handlers of one hook by method name, and the dispatch of a call to them.
 */
public class Garsadex_c {

    private final Map<String, Garsadex_a> handlers = new ConcurrentHashMap<>();

    public synchronized void add(Garsadex_a handler) {
        handler.setPrevious(handlers.put(handler.Garsadex_a(), handler));
    }

    /**
     * Hands the call to the handler of its method, else to the "hook_all" one, if it applies;
     * otherwise calls the original.
     */
    public Object call(Object base, Method method, Object[] args) {
        Garsadex_a handler = handlers.get(method.getName());
        if (handler == null) {
            handler = handlers.get("hook_all");
        }
        if (handler != null && handler.Garsadex_b()) {
            return handler.call(base, method, args);
        }
        return Garsadex_a.invoke(base, method, args);
    }
}
