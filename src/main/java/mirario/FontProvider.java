package mirario;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.Executor;

/**
 * Fetches fonts from a font provider through androidx's FontsContractCompat.
 */
public class FontProvider {

    /**
     * Waits for the font at most timeout ms (-1: without limit) and returns it, or null.
     */
    public static Typeface requestFontSync(Context context, FontRequest request, CallbackAdapter callback, int style, int timeout) {
        // FontsContractCompat delivers the result on the callback's handler. true and timeout ask
        // for the waiting fetch.
        return FontsContractCompat.getFontSync(context, request, callback, callback.handler, true, timeout, style);
    }

    /**
     * Returns a cached font at once; otherwise fetches it in the background, reports it to the
     * callback and returns null.
     */
    public static Typeface requestFontAsync(Context context, FontRequest request, int style, Executor executor, CallbackAdapter callback) {
        // This passes false and -1 where requestFontSync passes true and its timeout.
        return FontsContractCompat.getFontSync(context, request, callback, callback.handler, false, -1, style);
    }
}
