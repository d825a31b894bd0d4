package com.garsadex.atrust.JNIBridge;

import com.garsadex.sdk.Internal.GarsadexCore;

public class JniTool {

    /**
     * @return 当前应用的包名
     */
    public static String getPackageName() {
        // Returns an empty string, not null, until GarsadexCore.init has run.
        return GarsadexCore.getPackageName();
    }
}
