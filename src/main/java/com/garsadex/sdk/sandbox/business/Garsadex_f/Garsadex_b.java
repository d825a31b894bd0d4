package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.content.Intent;

/**
 * Helpers for the intents of the share restriction.
 */
public class Garsadex_b {

    /**
     * @return what the intent opens: its data, else the stream or the text it shares
     */
    public static String Garsadex_a(Intent intent) {
        if (intent.getData() != null) {
            return intent.getDataString();
        }
        Object stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        return stream != null ? stream.toString() : intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Lets the created screen read the intent's extras with the app's classes.
     */
    public static void Garsadex_b(Intent intent) {
        if (intent != null) {
            intent.setExtrasClassLoader(Garsadex_b.class.getClassLoader());
        }
    }
}
