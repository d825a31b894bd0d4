package fonts;

import android.graphics.FontFamily;
import android.graphics.fonts.FontVariationAxis;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-in for the font engine under the host's FontFamily, which androidx hands a fetched font
 * to: takes a buffer that holds a TrueType or OpenType font.
 */
@Implements(value = FontFamily.class, isInAndroidSdk = false)
public class ShadowFontFamily extends org.robolectric.shadows.ShadowFontFamily {
    @Implementation
    protected boolean addFontFromBuffer(ByteBuffer font, int ttcIndex, FontVariationAxis[] axes, int weight, int italic) {
        int version = font.getInt(0);
        return version == 0x00010000 || version == 0x4f54544f || version == 0x74746366 || version == 0x74727565;
    }
}
