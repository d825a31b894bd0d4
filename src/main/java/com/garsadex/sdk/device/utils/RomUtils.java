package com.garsadex.sdk.device.utils;

import android.os.Build;

public class RomUtils {

    /**
     * @return 系统是否为Android 10及以上
     */
    public static boolean checkVersionAboveAndroid10() {
        // Q is API level 29, so this is true on Android 10 and every later release.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
