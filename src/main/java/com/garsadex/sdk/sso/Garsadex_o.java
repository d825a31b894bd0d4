package com.garsadex.sdk.sso;

import android.os.Looper;
import android.view.View;

public class Garsadex_o {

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
