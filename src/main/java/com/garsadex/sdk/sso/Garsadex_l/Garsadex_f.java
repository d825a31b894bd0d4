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
        // 标题与按钮文字
        public static int Garsadex_vL = Color.parseColor("#333333");
        // 正文文字
        public static int Garsadex_wM = Color.parseColor("#666666");
        // 取消按钮文字
        public static int Garsadex_uK = Color.parseColor("#666666");
        // 按钮底色
        public static int Garsadex_xN = Color.WHITE;
        // 进度标题文字
        public static int Garsadex_yO = Color.parseColor("#333333");
        // 强调色（操作文字）
        public static int Garsadex_zP = Color.parseColor("#1E6FFF");
        // 实心按钮底色
        public static int Garsadex_d4 = Color.parseColor("#1E6FFF");
        // 按下时的颜色（也是滚动条）
        public static int Garsadex_e5 = Color.parseColor("#1A5AD4");
        // 不可用时的底色（也是分割线）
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
        public static String A2 = "正在上传日志";
        public static String B2 = "后台运行";
        public static String C2 = "重试";
        public static String D2 = "关闭";
        public static String E2 = "日志已上传，感谢您的配合";
        public static String F2 = "日志上传成功";
        public static String G2 = "日志上传失败";
        public static String K2 = "允许";
        public static String L2 = "取消";
        public static String M2 = "提示";
        public static String N2 = "管理员需要您的日志来排查问题，确定拒绝上传吗？";
        public static String O2 = "拒绝";
        public static String P2 = "上传";
        public static String Q2 = "该日志任务已失效，无需处理";
        public static String R2 = "我知道了";
        public static String S2 = "日志正在后台上传";
    }
}
