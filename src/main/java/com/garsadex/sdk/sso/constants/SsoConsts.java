package com.garsadex.sdk.sso.constants;

public class SsoConsts {

    /**
     * Declaration order fixes ordinal(): MODE_PLAYBACK is 0, so reordering changes stored
     * ordinals.
     */
    public enum AppSsoMode {
        MODE_PLAYBACK,
        MODE_RECORDING
    }
}
