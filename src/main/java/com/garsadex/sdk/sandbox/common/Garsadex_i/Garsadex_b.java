package com.garsadex.sdk.sandbox.common.Garsadex_i;

import android.content.ComponentName;

/**
 * The sandbox media app's capture screens.
 */
public class Garsadex_b {

    private static final String MEDIA_PACKAGE = "com.garsadex.emm.media";

    /**
     * @return the image capture screen
     */
    public static ComponentName Garsadex_a() {
        return new ComponentName(MEDIA_PACKAGE, "com.garsadex.emm.providers.media.CaptureActivity");
    }

    /**
     * @return the video capture screen
     */
    public static ComponentName Garsadex_b() {
        return new ComponentName(MEDIA_PACKAGE, "com.garsadex.emm.providers.media.VideoCaptureActivity");
    }
}
