package com.garsadex.sdk.sandbox.business.shortcut;

/**
 * The shortcut business; it has no hooks here.
 */
public class ShortCutBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    private static final ShortCutBusiness INSTANCE = new ShortCutBusiness();

    public static ShortCutBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing to start, because this business installs no hook.
     */
    @Override
    public void initBusiness() {
    }
}
