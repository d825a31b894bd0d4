package com.garsadex.sdk.sandbox.common.media;

import android.content.ComponentName;

/**
 * The sandbox media app's capture screens.
 */
public class MediaCapture {

    /**
     * Both screens are named by this package and their full class names, so an intent carrying
     * them needs no resolving.
     */
    private static final String MEDIA_PACKAGE = "com.garsadex.emm.media";

    /**
     * @return the image capture screen
     */
    public static ComponentName getImageCaptureComponent() {
        return new ComponentName(MEDIA_PACKAGE, "com.garsadex.emm.providers.media.CaptureActivity");
    }

    /**
     * @return the video capture screen
     */
    public static ComponentName getVideoCaptureComponent() {
        return new ComponentName(MEDIA_PACKAGE, "com.garsadex.emm.providers.media.VideoCaptureActivity");
    }
}
