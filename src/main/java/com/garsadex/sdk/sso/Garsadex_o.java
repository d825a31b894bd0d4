package com.garsadex.sdk.sso;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Garsadex_o {

    /**
     * 摘要
     */
    public static class Garsadex_a {

        /**
         * @return text的SHA-256摘要
         */
        public static byte[] Garsadex_a(String text) {
            try {
                return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
