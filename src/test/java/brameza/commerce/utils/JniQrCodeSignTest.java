package brameza.commerce.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class JniQrCodeSignTest {

    /**
     * Recomputes HMAC-SHA256 over everything before the last '|' and compares it, as lower-case
     * hex, with what follows.
     */
    static boolean verifies(String code, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));
        int cut = code.lastIndexOf('|');
        return HexFormat.of().formatHex(mac.doFinal(code.substring(0, cut).getBytes())).equals(code.substring(cut + 1));
    }

    @Test
    public void codeVerifiesWithTheKeptKeyOnly() throws Exception {
        JniQrCodeSign sign = JniQrCodeSign.InstanceHolder.instance;
        sign.QqrInitParam("1001", "card-key", 1, "token-7");
        sign.OqrSetPackageName("app1", "XJMU", "com.mirario.XJMU");
        String code = sign.OqrGetQrcode(2, 60, "app1", "amount=100");
        // The prefix repeats the values given to the two calls above. Only the part after it
        // changes between calls.
        assertTrue(code, code.startsWith("1001|token-7|com.mirario.XJMU|app1|1|2|60|"));
        assertTrue(verifies(code, "card-key"));
        assertFalse(verifies(code, "other-key"));
        // The wait is what lets a second code for the same input come out different.
        Thread.sleep(5);
        String later = sign.OqrGetQrcode(2, 60, "app1", "amount=100");
        assertNotEquals(code, later);
        // The later code must still verify with the same kept key.
        assertTrue(verifies(later, "card-key"));
    }
}
