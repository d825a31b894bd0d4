package com.garsadex.sdk.sandbox.common.utils;

import com.garsadex.sdk.sandbox.business.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data isolation between apps, as the policy's "isolate" part says: for each event, the apps whose
 * data must not come into this one.
 */
public class DataIsolation {

    public enum Event {
        ISOLATE_EVENT_PASTEBOARD_IN
    }

    /**
     * @return whether data of sourcePkg must be kept from this app for the event
     */
    public static boolean isIsolated(Event event, String sourcePkg) {
        JSONObject isolate = ConfigManager.getPolicy().optJSONObject("isolate");
        // The key is the event's enum name, e.g. "ISOLATE_EVENT_PASTEBOARD_IN". Without the part
        // or the key, nothing is isolated.
        JSONArray packages = isolate == null ? null : isolate.optJSONArray(event.name());
        for (int i = 0; packages != null && i < packages.length(); i++) {
            // Names must match exactly. A null sourcePkg never matches.
            if (packages.optString(i).equals(sourcePkg)) {
                return true;
            }
        }
        return false;
    }
}
