package com.garsadex.sdk;

/**
 * 持有当前的内部SDK对象
 */
public class SFSecuritySDKFactory {

    private static final SFSecuritySDKFactory INSTANCE = new SFSecuritySDKFactory();

    /**
     * Volatile so a value set by updateSecuritySDK on one thread is seen by getSecuritySDK on
     * others.
     */
    private volatile SFSecuritySDK mSecuritySDK = null;

    public static SFSecuritySDKFactory getInstance() {
        return INSTANCE;
    }

    public void updateSecuritySDK(SFSecuritySDK securitySDK) {
        mSecuritySDK = securitySDK;
    }

    /**
     * @return 当前内部SDK，未初始化时为null
     */
    public SFSecuritySDK getSecuritySDK() {
        return mSecuritySDK;
    }
}
