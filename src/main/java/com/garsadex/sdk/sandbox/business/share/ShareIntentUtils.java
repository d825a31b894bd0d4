package com.garsadex.sdk.sandbox.business.share;

import android.content.Intent;

/**
 * Helpers for the intents of the share restriction.
 */
public class ShareIntentUtils {

    /**
     * @return what the intent opens: its data, else the stream or the text it shares
     */
    public static String getUrl(Intent intent) {
        // Data wins over EXTRA_STREAM, and EXTRA_STREAM over EXTRA_TEXT. Null when none of the
        // three is set.
        if (intent.getData() != null) {
            return intent.getDataString();
        }
        Object stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is turned into text with toString, e.g. the string form of a content Uri.
        return stream != null ? stream.toString() : intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Lets the created screen read the intent's extras with the app's classes.
     */
    public static void setExtrasClassLoader(Intent intent) {
        if (intent != null) {
            intent.setExtrasClassLoader(ShareIntentUtils.class.getClassLoader());
        }
    }
}
