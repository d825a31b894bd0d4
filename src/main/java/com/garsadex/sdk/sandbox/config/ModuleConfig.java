package com.garsadex.sdk.sandbox.config;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The config of one sandbox module, from its part of the policy:
 * {"enabled":bool, "hookEnabled":bool, "methods":{NAME:flags, ...}}. Without "methods" every
 * method is hooked.
 */
public class ModuleConfig {

    private boolean enabled;
    protected boolean hookEnabled;
    private final Map<String, MethodEntry> entries = new LinkedHashMap<>();

    public void updateFromPolicy(JSONObject policy) {
        // Missing keys keep the current values.
        enabled = policy.optBoolean("enabled", enabled);
        hookEnabled = policy.optBoolean("hookEnabled", hookEnabled);
        JSONObject methods = policy.optJSONObject("methods");
        // A "methods" object replaces the whole set. Without one, the previous set stays.
        if (methods != null) {
            entries.clear();
            for (Iterator<String> it = methods.keys(); it.hasNext(); ) {
                String name = it.next();
                // A flag value that is not a number becomes 0.
                entries.put(name, new MethodEntry(methods.optInt(name)));
            }
        }
    }

    public boolean isHookEnabled() {
        return hookEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return whether the module is on and the method is among its hooked ones
     */
    public boolean isMethodEnable(String method) {
        // An empty set means every method. So "methods":{} hooks all, while {"query":1} hooks only
        // "query".
        return enabled && hookEnabled && (entries.isEmpty() || entries.containsKey(method));
    }

    public MethodEntry getEntry(String method) {
        return entries.get(method);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{enabled=" + enabled + ", hookEnabled=" + hookEnabled + ", methods=" + entries + "}";
    }
}
