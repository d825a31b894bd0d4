/*
 * Reports whether the SDK runs in injected mode by checking whether a marker class can be loaded.
 */
package com.garsadex.sdk.base.utils;

import com.garsadex.sdk.utils.SFLogN;

public class SFSdkUtils {

    public static final String TAG = "SFSdkUtils";

    /**
     *  注入方式判断依据的是 com.garsadex.classloaderhook.HookedApplication 是否存在
     */
    public static final String INJECT_APPLICATION_CLASS_NAME = "com.garsadex.classloaderhook.HookedApplication";

    /**
     * @brief 判断是否是使用注入方式
     * @return 是否为注入方式
     */
    public static boolean isInject() {
        // Class.forName also initializes the class. Only ClassNotFoundException is caught, and it
        // means the SDK is not injected.
        try {
            Class.forName(INJECT_APPLICATION_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            SFLogN.info(TAG, "not inject");
            return false;
        }
        return true;
    }
}
