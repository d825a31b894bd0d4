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
