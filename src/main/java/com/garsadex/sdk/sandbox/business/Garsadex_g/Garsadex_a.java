package com.garsadex.sdk.sandbox.business.Garsadex_g;

/**
 * The shortcut business; it has no hooks here.
 */
public class Garsadex_a extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    private static final Garsadex_a INSTANCE = new Garsadex_a();

    public static Garsadex_a Garsadex_c() {
        return INSTANCE;
    }

    @Override
    public void initBusiness() {
    }
}
