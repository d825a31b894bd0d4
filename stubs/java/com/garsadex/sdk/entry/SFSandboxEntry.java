/*
 * Stand-in for the core SDK's sandbox entry: keeps the access config and app policy it is given
 * and hands them down to the sandbox. After a login it starts the sandbox with the sandbox part of
 * the account's policy ("policy USER JSON" lines of stubs/resources/garsadex_gateway.txt), as the
 * engine does, and hands the policy down.
 */
package com.garsadex.sdk.entry;

import android.content.Context;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.business.BusinessManager;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SFSandboxEntry {

    private static final String TAG = "SFSandboxEntry";

    /** user to policy */
    private static final Map<String, String> sPolicies = new HashMap<>();

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SFSandboxEntry.class.getClassLoader().getResourceAsStream("garsadex_gateway.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+", 3);
                if (f[0].equals("policy")) {
                    sPolicies.put(f[1], f[2]);
                }
            }
        } catch (Exception e) {
            SFLogN.error2(TAG, "load gateway data failed", "", e);
        }
    }

    private String mConfig;
    private String mPolicy;

    public boolean updateConfig(String config) {
        mConfig = config;
        handDown(config);
        return true;
    }

    public boolean updatePolicy(String policy) {
        mPolicy = policy;
        handDown(policy);
        return true;
    }

    private static void handDown(String policy) {
        ConfigManager.updatePolicy(policy);
        BusinessManager.updateEmmPolicy();
    }

    /**
     * The user has logged in: starts the sandbox with the sandbox part of the account's policy,
     * then hands the policy down.
     */
    public void onLogin(String user) {
        String policy = sPolicies.get(user);
        if (policy == null) {
            return;
        }
        try {
            JSONObject sandbox = new JSONObject(policy).optJSONObject("sandbox");
            if (sandbox != null) {
                // the configs hold the policy before the sandbox makes its businesses
                ConfigManager.updatePolicy(policy);
                SandboxManager manager = SandboxManager.getInstance();
                manager.setEnableSandBox(true);
                // the engine calls the sandbox's private start
                Method initSandbox = SandboxManager.class.getDeclaredMethod("initSandbox", Context.class, String.class);
                initSandbox.setAccessible(true);
                initSandbox.invoke(manager, GarsadexCore.getContext(), sandbox.toString());
            }
        } catch (Exception e) {
            SFLogN.error2(TAG, "start sandbox failed", user, e);
        }
        updatePolicy(policy);
    }

    public String getConfig() {
        return mConfig;
    }

    public String getPolicy() {
        return mPolicy;
    }
}
