package com.garsadex.sdk.sandbox.business.Garsadex_c.Garsadex_d;

/**
 * The external storage documents provider as file isolation sees it: the sandbox has no
 * documents provider of its own, so every call goes to the original.
 */
public class Garsadex_b extends Garsadex_a {

    public Garsadex_b(String authority, Object provider) {
        super(authority, provider, null);
    }
}
