/*
 * A business object with an eagerly created shared instance; its initBusiness is empty, so
 * initialising it registers no handlers.
 */
package com.garsadex.sdk.sandbox.business.recent;

public class PassThroughBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    private static final PassThroughBusiness INSTANCE = new PassThroughBusiness();

    public PassThroughBusiness() {
    }

    public static PassThroughBusiness getInstance() {
        return INSTANCE;
    }

    @Override
    public void initBusiness() {

    }

}
