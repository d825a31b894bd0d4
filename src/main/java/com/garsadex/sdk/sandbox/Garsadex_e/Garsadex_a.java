package com.garsadex.sdk.sandbox.Garsadex_e;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Set;

/**
 * The sandbox's start config, from the sandbox part of the policy.
 */
public final class Garsadex_a {

    private final boolean sandboxEnabled;
    private final String hostAppPackageName;
    private final boolean fileIsolateEnable;
    private final String fileIsolateWhiteList;

    private Garsadex_a(Garsadex_b builder) {
        sandboxEnabled = builder.sandboxEnabled;
        hostAppPackageName = builder.hostAppPackageName;
        fileIsolateEnable = builder.fileIsolateEnable;
        fileIsolateWhiteList = builder.fileIsolateWhiteList;
    }

    /**
     * @return whether files are isolated
     */
    public boolean Garsadex_a() {
        return fileIsolateEnable;
    }

    /**
     * @return the apps that may always be shared with: the host app
     */
    public Set<String> Garsadex_b() {
        return TextUtils.isEmpty(hostAppPackageName) ? Collections.<String>emptySet() : Collections.singleton(hostAppPackageName);
    }

    /**
     * @return the file isolation's white list
     */
    public String Garsadex_c() {
        return fileIsolateWhiteList;
    }

    @Override
    public String toString() {
        return "SFSandboxConfig{sandboxEnabled=" + sandboxEnabled + ", hostAppPackageName=" + hostAppPackageName
                + ", fileIsolateEnable=" + fileIsolateEnable + ", fileIsolateWhiteList=" + fileIsolateWhiteList + "}";
    }

    public static class Garsadex_b {
        private boolean sandboxEnabled;
        private String hostAppPackageName;
        private boolean fileIsolateEnable;
        private String fileIsolateWhiteList;

        public Garsadex_b Garsadex_b(boolean sandboxEnabled) {
            this.sandboxEnabled = sandboxEnabled;
            return this;
        }

        public Garsadex_b Garsadex_a(String hostAppPackageName) {
            this.hostAppPackageName = hostAppPackageName;
            return this;
        }

        public Garsadex_b Garsadex_a(boolean fileIsolateEnable) {
            this.fileIsolateEnable = fileIsolateEnable;
            return this;
        }

        public Garsadex_b Garsadex_b(String fileIsolateWhiteList) {
            this.fileIsolateWhiteList = fileIsolateWhiteList;
            return this;
        }

        public Garsadex_a Garsadex_a() {
            return new Garsadex_a(this);
        }
    }
}
