package com.garsadex.sdk.env.emulator;

import android.os.Build;

/**
 * 模拟器检测
 */
public class EmulatorChecker {

    private static final EmulatorChecker INSTANCE = new EmulatorChecker();

    public static EmulatorChecker getInstance() {
        return INSTANCE;
    }

    /**
     * @return 是否运行在模拟器上
     */
    public boolean isEmulator() {
        // One match is enough. goldfish and ranchu are the hardware names of the stock Android
        // emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }
}
