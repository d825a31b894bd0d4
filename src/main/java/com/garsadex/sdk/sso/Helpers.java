package com.garsadex.sdk.sso;

import android.os.Looper;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Helpers {

    /**
     * 摘要
     */
    public static class Digests {

        /**
         * @return text的SHA-256摘要
         */
        public static byte[] sha256(String text) {
            try {
                // The UTF-8 bytes are hashed, so the digest is always 32 bytes; an empty text
                // gives a digest too.
                return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform provides SHA-256, so this is not expected to be reached.
                throw new IllegalStateException(e);
            }
        }
    }


    public static class Streams {

        /**
         * 关闭流，null与关闭时的异常都忽略
         */
        public static void closeQuietly(java.io.Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (java.io.IOException ignored) {
                }
            }
        }
    }

    public static class UiThread {

        /**
         * 在view所在的UI线程执行
         */
        public static void runOnUiThread(View view, Runnable runnable) {
            // Only the main looper is checked. On it the runnable runs before returning; elsewhere
            // it is posted and runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                view.post(runnable);
            }
        }
    }

    public static class SsoInfoValues {

        /**
         * 单点信息值的转换，值保持原样
         */
        public static String transform(String value) {
            // This is the identity, so transformed values equal the originals.
            return value;
        }
    }
}
