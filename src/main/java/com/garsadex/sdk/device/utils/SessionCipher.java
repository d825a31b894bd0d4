package com.garsadex.sdk.device.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.garsadex.sdk.utils.SFLogN;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 会话的加解密：AES/CBC，密钥由密钥串的SHA-256派生，密文为Base64(IV+密文)
 */
public class SessionCipher {

    private static final String TAG = "SessionCipher";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final String key;

    public SessionCipher(String key) {
        // A null key is treated as an empty string, so deriveKey never meets null.
        this.key = key == null ? "" : key;
    }

    private SecretKeySpec deriveKey() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 digest bytes are used, which gives an AES-128 key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    /**
     * 解密
     * @return 明文，失败时为""
     */
    public String decrypt(String cipherText) {
        if (TextUtils.isEmpty(cipherText)) {
            return "";
        }
        try {
            byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
            // Input no longer than the 16-byte IV holds no cipher block, so it is rejected before
            // init.
            if (data.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(), new IvParameterSpec(data, 0, IV_LENGTH));
            // The bytes after the IV are the ciphertext. A wrong key or damaged data usually fails
            // the padding check here and ends in the catch.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            SFLogN.error2(TAG, "decrypt failed", e.toString());
            return "";
        }
    }

    /**
     * 加密
     * @return 密文，失败时为""
     */
    public String encrypt(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each call means the same plaintext encrypts differently every
            // time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(), new IvParameterSpec(iv));
            // A null plainText throws here and ends as "" through the catch.
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // The layout is IV first, then ciphertext, which is what decrypt expects. For example,
            // 5 plaintext bytes pad to 16, so out is 32 bytes and the Base64 text is 44
            // characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            SFLogN.error2(TAG, "encrypt failed", e.toString());
            return "";
        }
    }
}
