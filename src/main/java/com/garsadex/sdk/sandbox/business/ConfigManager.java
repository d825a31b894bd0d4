package com.garsadex.sdk.sandbox.business;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.config.ShareConfig;
import com.garsadex.sdk.sandbox.config.WebInjectConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configs of the sandbox's modules, by name, kept as the EMM policy says. The policy is a JSON
 * object with a part for each module, "h5Apps" (the ids of H5 apps) and "isolate".
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";

    /**
     * Filled only by initConfig. Before it runs, getConfig returns null for every name.
     */
    private static final Map<String, com.garsadex.sdk.sandbox.config.ModuleConfig> sConfigs = new ConcurrentHashMap<>();
    private static JSONObject sPolicy = new JSONObject();
    private static String sPackageId;

    /**
     * Makes the module configs and applies the policy received so far.
     */
    public static synchronized void initConfig() {
        // Configs are rebuilt from scratch and the stored policy is then reapplied, so a policy
        // received before init still takes effect.
        sConfigs.clear();
        sConfigs.put("clipboard", new com.garsadex.sdk.sandbox.config.ClipboardConfig());
        sConfigs.put("capture_screen", new com.garsadex.sdk.sandbox.config.ModuleConfig());
        sConfigs.put("share_restriction", new ShareConfig());
        sConfigs.put("web_inject", new WebInjectConfig());
        sConfigs.put("file_operation", new com.garsadex.sdk.sandbox.config.FileConfig());
        applyPolicy();
    }

    /**
     * Takes the EMM policy that the engine hands down and applies it to the module configs.
     */
    public static synchronized void updatePolicy(String policy) {
        try {
            // Text that is not JSON keeps the previous policy and reapplies nothing.
            sPolicy = new JSONObject(policy);
        } catch (JSONException e) {
            SandboxLog.warn(TAG, "updatePolicy ignored", "policy is not JSON", e);
            return;
        }
        applyPolicy();
    }

    private static void applyPolicy() {
        for (Map.Entry<String, com.garsadex.sdk.sandbox.config.ModuleConfig> config : sConfigs.entrySet()) {
            JSONObject part = sPolicy.optJSONObject(config.getKey());
            // A module absent from the policy keeps its current values and is not reset.
            if (part != null) {
                config.getValue().updateFromPolicy(part);
            }
            SandboxLog.info(TAG, config.getKey() + ": " + config.getValue());
        }
    }

    /**
     * Returns the stored object itself, not a copy.
     */
    public static JSONObject getPolicy() {
        return sPolicy;
    }

    public static com.garsadex.sdk.sandbox.config.ModuleConfig getConfig(String name) {
        return sConfigs.get(name);
    }

    /**
     * Switches to the policy of the app with this id.
     */
    public static void updatePolicyByPackageId(String packageId) {
        // Only stores the id. Configs are not reapplied and no lock is taken.
        sPackageId = packageId;
    }

    /**
     * @return the id of the app whose policy is in force, by default the host's package
     */
    public static String getPackageId() {
        return sPackageId == null ? SandboxManager.getPackageName() : sPackageId;
    }

    public static boolean isH5App() {
        JSONArray h5Apps = sPolicy.optJSONArray("h5Apps");
        // A missing "h5Apps" array gives false.
        for (int i = 0; h5Apps != null && i < h5Apps.length(); i++) {
            // optString gives non-string entries as text, so a number entry is compared by its
            // text form.
            if (h5Apps.optString(i).equals(getPackageId())) {
                return true;
            }
        }
        return false;
    }
}
