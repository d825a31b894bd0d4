package com.garsadex.sdk.sandbox.common.process;

/**
 * The role of the process: an ordinary app, or one of the sandbox's own media, downloads and
 * reader apps.
 */
public enum ProcessType {
    /**
     * NONE is an ordinary app, not one of the sandbox's own.
     */
    NONE,
    SAFE_MEDIA_SERVICE,
    SAFE_DOWNLOADS,
    SECURE_READER
}
