package com.garsadex.sdk.sso.Garsadex_l;

import android.graphics.Color;

/**
 * SDK界面的颜色与文字
 */
public class Garsadex_f {

    /**
     * 文字与颜色都是下面的常量，没有需要加载的内容
     */
    public static void Garsadex_a() {
    }

    public static class Garsadex_b {
        // 按钮之间的分割线
        public static int Garsadex_sI = Color.parseColor("#DCDDE0");
        // 强调色（确定按钮文字）
        public static int Garsadex_rH = Color.parseColor("#1E6FFF");
        // 实心按钮底色
        public static int Garsadex_d4 = Color.parseColor("#1E6FFF");
        // 按下时的颜色
        public static int Garsadex_e5 = Color.parseColor("#1A5AD4");
        // 不可用时的底色
        public static int Garsadex_d6 = Color.parseColor("#E5E6EB");
        // 不可用时的文字
        public static int Garsadex_f7 = Color.parseColor("#A0A3AA");
        // 线框按钮的边框
        public static int Garsadex_i0 = Color.parseColor("#C9CDD4");
        // 线框按钮的文字
        public static int Garsadex_h9 = Color.parseColor("#1E232B");
    }

    public static class Garsadex_c {
        public static String l0 = "请输入验证码";
        public static String m0 = "确定";
        public static String n0 = "取消";
        public static String q0 = "正在验证...";
        public static String r0 = "请输入4位验证码";
        public static String s0 = "连接服务器失败";
    }
}
