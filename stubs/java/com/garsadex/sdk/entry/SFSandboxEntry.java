/*
 * Stand-in for the core SDK's sandbox entry: keeps the access config and app policy it is given.
 */
package com.garsadex.sdk.entry;

public class SFSandboxEntry {

    private String mConfig;
    private String mPolicy;

    public boolean updateConfig(String config) {
        mConfig = config;
        return true;
    }

    public boolean updatePolicy(String policy) {
        mPolicy = policy;
        return true;
    }

    public String getConfig() {
        return mConfig;
    }

    public String getPolicy() {
        return mPolicy;
    }
}
