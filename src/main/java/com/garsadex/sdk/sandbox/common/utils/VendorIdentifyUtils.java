package com.garsadex.sdk.sandbox.common.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * The maker and system of the device.
 */
public class VendorIdentifyUtils {

    public static boolean isSansungMobile() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomiBrand() {
        return "xiaomi".equalsIgnoreCase(Build.BRAND) || "redmi".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isMiuiMobile() {
        Object version = ReflectHelper.invokeStaticMethod("android.os.SystemProperties", "get",
                new Class<?>[]{String.class}, "ro.miui.ui.version.name");
        return version instanceof String && !TextUtils.isEmpty((String) version);
    }
}
