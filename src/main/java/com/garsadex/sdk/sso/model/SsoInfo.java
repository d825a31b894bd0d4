package com.garsadex.sdk.sso.model;

import java.util.Map;

/**
 * 单点信息：appId到原始信息，以及appId到转换后的信息
 */
public class SsoInfo {

    /**
     * Both maps are kept as given, not copied, and are keyed by appId.
     */
    public final Map<String, String> raw;
    public final Map<String, String> transformed;

    public SsoInfo(Map<String, String> raw, Map<String, String> transformed) {
        this.raw = raw;
        this.transformed = transformed;
    }
}
