package com.garsadex.sdk.base;

/**
 * Line selection reports either a failure message or the chosen URL.
 */
public interface SFLineResultListener {

    void onSelectLineFailed(SFBaseMessage error);

    void onSelectLineSuccess(String url);
}
