package com.garsadex.sdk.sso.chromium;

/**
 * Kind of change passed to SsoListener.onWebContentChanged: HIERARCHY, or any OTHER change.
 */
public enum ChangeType {
    OTHER,
    HIERARCHY
}
