package com.garsadex.sdk.sandbox.business.Garsadex_c;

/**
 * The file business's accessor; file isolation (FileBusiness) comes with the sandbox's file part,
 * and until then there is no file business to add.
 */
public class Garsadex_b {

    public static com.garsadex.sdk.sandbox.common.Garsadex_a Garsadex_c() {
        return null;
    }
}
