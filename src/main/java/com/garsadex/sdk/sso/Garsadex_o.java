package com.garsadex.sdk.sso;

import android.os.Looper;
import android.view.View;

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


    public static class Garsadex_b {

        /**
         * 关闭流，null与关闭时的异常都忽略
         */
        public static void Garsadex_a(java.io.Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (java.io.IOException ignored) {
                }
            }
        }
    }

    public static class Garsadex_c {

        /**
         * 在view所在的UI线程执行
         */
        public static void Garsadex_a(View view, Runnable runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                view.post(runnable);
            }
        }
    }

    public static class Garsadex_d {

        /**
         * 单点信息值的转换，值保持原样
         */
        public static String Garsadex_a(String value) {
            return value;
        }
    }
}
