package com.garsadex.sdk.Garsadex_d.Garsadex_b;

import android.os.Build;

/**
 * 模拟器检测
 */
public class Garsadex_a {

    private static final Garsadex_a INSTANCE = new Garsadex_a();

    public static Garsadex_a Garsadex_b() {
        return INSTANCE;
    }

    /**
     * @return 是否运行在模拟器上
     */
    public boolean Garsadex_e() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }
}
