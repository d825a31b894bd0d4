package com.garsadex.sdk.sandbox.business.watermark;

/**
 * The watermark business; it has no hooks here.
 */
public class WaterMarkBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    private static final WaterMarkBusiness INSTANCE = new WaterMarkBusiness();

    public static WaterMarkBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing to start, because this business installs no hook.
     */
    @Override
    public void initBusiness() {
    }
}
