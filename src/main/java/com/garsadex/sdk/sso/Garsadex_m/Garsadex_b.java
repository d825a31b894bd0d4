package com.garsadex.sdk.sso.Garsadex_m;

import java.util.Map;

/**
 * 单点信息：appId到原始信息，以及appId到转换后的信息
 */
public class Garsadex_b {

    public final Map<String, String> Garsadex_a;
    public final Map<String, String> Garsadex_b;

    public Garsadex_b(Map<String, String> raw, Map<String, String> transformed) {
        this.Garsadex_a = raw;
        this.Garsadex_b = transformed;
    }
}
