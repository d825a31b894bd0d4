package com.garsadex.sdk.sandbox.business.share.shortcututils;

/**
 * An H5 app that signs in by OAuth2: a shortcut to its URL opens the sign-in URL instead.
 */
public class OAuth2Info {
    /**
     * True only when the policy gives a non-empty sign-in URL for the matched prefix.
     */
    public boolean enable;
    public String authUrl;
}
