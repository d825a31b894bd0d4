/*
 * Requests fonts through FontProvider and holds the data a provider returns. requestFont wraps the
 * caller's callback and handler in a CallbackAdapter. It then fetches synchronously with a timeout
 * or asynchronously, depending on a flag. FontFamilyResult pairs a status code with an array of
 * FontInfo entries. Each FontInfo holds a URI, ttc index, weight, italic flag and result code, all
 * in final fields.
 */
package mirario;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;

import androidx.core.provider.FontRequest;
import androidx.core.util.Preconditions;

public class FontLoader {

    public static class FontRequestCallback
    {
        public FontRequestCallback() {
        }
        public void onTypefaceRequestFailed(int reason) {
            throw null;
        }

        public void onTypefaceRetrieved(Typeface typeface) {
            throw null;
        }
    }

    /**
     * Requests a font, blocking when isBlockingFetch is set, otherwise asynchronously.
     */
    public static Typeface requestFont(Context context, FontRequest request, int style,
                                       boolean isBlockingFetch, final int timeout, final Handler requestHandler,
                                       final FontRequestCallback requestCallback) {
        final CallbackAdapter adaptedCallback = new CallbackAdapter(requestCallback, requestHandler);
        // Both paths get the same adapted callback; only the blocking path uses the timeout, and
        // the asynchronous path passes null as its fourth argument.
        return isBlockingFetch
                ? FontProvider.requestFontSync(context, request, adaptedCallback, style, timeout)
                : FontProvider.requestFontAsync(context, request, style, null, adaptedCallback);
    }

    public static class FontFamilyResult {
        public final FontInfo[] fonts;
        public final int statusCode;

        @Deprecated
        public FontFamilyResult(int statusCode, FontInfo[] fonts) {
            this.statusCode = statusCode;
            this.fonts = fonts;
        }
        public int getStatusCode() {
            return statusCode;
        }
        public FontInfo[] getFonts() {
            return fonts;
        }

        /**
         * Forwards to the constructor marked deprecated; FontInfo.create does the same.
         */
        public static FontFamilyResult create(int statusCode, FontInfo[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }
    }

    public static class FontInfo {
        public final Uri uri;
        public final int ttcIndex;
        public final int weight;
        public final boolean italic;
        public final int resultCode;

        @Deprecated
        public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            // A null uri fails here with a NullPointerException before any field is set.
            Preconditions.checkNotNull(uri);
            this.uri = uri;
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
            this.resultCode = resultCode;
        }
        public static FontInfo create(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }
        public int getTtcIndex() {
            return ttcIndex;
        }
        public Uri getUri() {
            return uri;
        }
        public int getWeight() {
            return weight;
        }
        public boolean isItalic() {
            return italic;
        }
        public int getResultCode() {
            return resultCode;
        }
    }
}
