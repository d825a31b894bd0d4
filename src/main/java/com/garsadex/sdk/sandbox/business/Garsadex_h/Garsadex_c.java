package com.garsadex.sdk.sandbox.business.Garsadex_h;

/**
 * The watermark business; it has no hooks here.
 */
public class Garsadex_c extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    private static final Garsadex_c INSTANCE = new Garsadex_c();

    public static Garsadex_c Garsadex_d() {
        return INSTANCE;
    }

    @Override
    public void initBusiness() {
    }
}
