package mirario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FontLoaderTest {
    Typeface retrieved;
    int failure;

    Typeface request(String family) {
        Context app = RuntimeEnvironment.getApplication();
        byte[] certificate = "font provider".getBytes();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(certificate)};
        FontRequest request = new FontRequest("fonts.machine", app.getPackageName(), family, List.of(List.of(certificate)));
        Typeface typeface = FontLoader.requestFont(app, request, Typeface.NORMAL, true, -1, new Handler(Looper.getMainLooper()), new FontLoader.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                failure = reason;
            }

            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                retrieved = typeface;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return typeface;
    }

    @Test
    public void requestFontReturnsTheProvidersFont() {
        Typeface typeface = request("DejaVu Sans");
        assertNotNull(typeface);
        assertEquals(typeface, retrieved);
    }

    @Test
    public void missingFontIsReportedToTheCallback() {
        assertNull(request("No Such Font"));
        assertNull(retrieved);
        assertEquals(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR, failure);
    }
}
