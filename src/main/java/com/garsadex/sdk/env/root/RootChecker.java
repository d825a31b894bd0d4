package com.garsadex.sdk.env.root;

import android.os.Build;

import java.io.File;

/**
 * root检测
 */
public class RootChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su",
    };

    /**
     * @return 设备是否已root
     */
    public static boolean isRooted() {
        // TAGS can be null, so it is checked before contains.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Existence alone counts. The file is neither run nor checked for being executable.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
