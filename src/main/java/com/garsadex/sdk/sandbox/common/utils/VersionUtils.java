package com.garsadex.sdk.sandbox.common.utils;

import android.os.Build;

/**
 * Checks of the Android release.
 */
public class VersionUtils {

    /**
     * @return whether an Intent carries ClipData (Jelly Bean on)
     */
    public static boolean isIntentClipDataSupported() {
        // Jelly Bean is API 16.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * @return whether getContentProvider takes the calling package before the authority (Q on)
     */
    public static boolean hasCallingPackageInGetContentProvider() {
        // Q is API 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * @return whether startActivity takes the calling package before the intent (JB MR2 on)
     */
    public static boolean hasCallingPackageInStartActivity() {
        // Jelly Bean MR2 is API 18.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * @return whether the release is Android P or later
     */
    public static boolean isAndroidPOrLater() {
        // P is API 28.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
