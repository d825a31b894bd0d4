package mirario;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;

/**
 * Key generation and signing for RSA keys.
 */
public class RsaUtil {
    public static KeyPair generateKeyPair(int bits) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // Key size in bits. Larger sizes take longer to generate.
            generator.initialize(bits);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide RSA key generation, so this is not expected
            // to happen.
            throw new IllegalStateException(e);
        }
    }

    /** SHA256withRSA signature of the UTF-8 text, in Base64. */
    public static String sign(String data, RSAPrivateKey key) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 on one line with no trailing newline.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
