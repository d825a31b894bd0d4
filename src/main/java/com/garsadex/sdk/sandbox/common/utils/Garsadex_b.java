package com.garsadex.sdk.sandbox.common.utils;

import android.os.Build;

/**
 * Checks of the Android release.
 */
public class Garsadex_b {

    /**
     * @return whether an Intent carries ClipData (Jelly Bean on)
     */
    public static boolean Garsadex_c() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * @return whether the release is Android P or later
     */
    public static boolean Garsadex_e() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
