package mirario;

import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.content.res.ResourcesCompat;

/**
 * Hands a font result to the request's callback on the request's handler.
 */
public class CallbackAdapter extends ResourcesCompat.FontCallback {
    public final FontLoader.FontRequestCallback callback;
    public final Handler handler;

    public CallbackAdapter(FontLoader.FontRequestCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * Both callbacks forward at once, on whatever thread calls them; this class posts nothing to
     * handler itself.
     */
    @Override
    public void onFontRetrieved(Typeface typeface) {
        callback.onTypefaceRetrieved(typeface);
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        callback.onTypefaceRequestFailed(reason);
    }
}
