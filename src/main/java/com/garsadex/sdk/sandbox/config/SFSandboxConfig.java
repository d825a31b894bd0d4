package com.garsadex.sdk.sandbox.config;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Set;

/**
 * The sandbox's start config, from the sandbox part of the policy.
 */
public final class SFSandboxConfig {

    private final boolean sandboxEnabled;
    private final String hostAppPackageName;
    private final boolean fileIsolateEnable;
    private final String fileIsolateWhiteList;

    private SFSandboxConfig(Builder builder) {
        sandboxEnabled = builder.sandboxEnabled;
        hostAppPackageName = builder.hostAppPackageName;
        fileIsolateEnable = builder.fileIsolateEnable;
        fileIsolateWhiteList = builder.fileIsolateWhiteList;
    }

    /**
     * @return whether files are isolated
     */
    public boolean isFileIsolateEnable() {
        return fileIsolateEnable;
    }

    /**
     * @return the apps that may always be shared with: the host app
     */
    public Set<String> getDefaultShareWhiteList() {
        // A null or empty host package gives an empty set. Otherwise the set holds only that one
        // name.
        return TextUtils.isEmpty(hostAppPackageName) ? Collections.<String>emptySet() : Collections.singleton(hostAppPackageName);
    }

    /**
     * @return the file isolation's white list
     */
    public String getFileIsolateWhiteList() {
        return fileIsolateWhiteList;
    }

    @Override
    public String toString() {
        return "SFSandboxConfig{sandboxEnabled=" + sandboxEnabled + ", hostAppPackageName=" + hostAppPackageName
                + ", fileIsolateEnable=" + fileIsolateEnable + ", fileIsolateWhiteList=" + fileIsolateWhiteList + "}";
    }

    public static class Builder {
        private boolean sandboxEnabled;
        private String hostAppPackageName;
        private boolean fileIsolateEnable;
        private String fileIsolateWhiteList;

        public Builder setSandboxEnabled(boolean sandboxEnabled) {
            this.sandboxEnabled = sandboxEnabled;
            return this;
        }

        public Builder setHostAppPackageName(String hostAppPackageName) {
            this.hostAppPackageName = hostAppPackageName;
            return this;
        }

        public Builder setFileIsolateEnable(boolean fileIsolateEnable) {
            this.fileIsolateEnable = fileIsolateEnable;
            return this;
        }

        public Builder setFileIsolateWhiteList(String fileIsolateWhiteList) {
            this.fileIsolateWhiteList = fileIsolateWhiteList;
            return this;
        }

        /**
         * Unset fields stay false or null. The values are copied, so later builder calls do not
         * change a built config.
         */
        public SFSandboxConfig build() {
            return new SFSandboxConfig(this);
        }
    }
}
