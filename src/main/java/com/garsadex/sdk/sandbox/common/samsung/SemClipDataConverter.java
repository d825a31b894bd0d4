package com.garsadex.sdk.sandbox.common.samsung;

import android.content.ClipData;
import android.content.Context;

/**
 * Converts between ClipData and the Samsung clipboard's text data
 * (com.samsung.android.content.clipboard.data.SemTextClipData); null where it does not apply.
 */
public class SemClipDataConverter {

    private static final String TEXT_CLIP_DATA = "com.samsung.android.content.clipboard.data.SemTextClipData";

    /**
     * @return a ClipData with the text of the Samsung clip, or null when it has none
     */
    public static ClipData toClipData(Context context, Object semClipData) {
        if (semClipData == null) {
            return null;
        }
        try {
            // The Samsung class is reached only by reflection, so this runs on devices without it.
            // Any failure gives null.
            Object text = semClipData.getClass().getMethod("getText").invoke(semClipData);
            // Only text is carried over. A clip without text, or of another kind, gives null.
            return text instanceof CharSequence ? ClipData.newPlainText("text", (CharSequence) text) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the Samsung clip with the text of the ClipData, or null where there is none
     */
    public static Object toSemClipData(Context context, ClipData clipData) {
        // Only the first item is used. An empty ClipData gives null, as does one missing.
        if (clipData == null || clipData.getItemCount() < 1) {
            return null;
        }
        try {
            Object semClipData = Class.forName(TEXT_CLIP_DATA).getConstructor().newInstance();
            semClipData.getClass().getMethod("setText", CharSequence.class)
                    .invoke(semClipData, clipData.getItemAt(0).coerceToText(context));
            return semClipData;
        } catch (Exception e) {
            return null;
        }
    }
}
