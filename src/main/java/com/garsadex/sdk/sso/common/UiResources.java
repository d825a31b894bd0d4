package com.garsadex.sdk.sso.common;

import android.graphics.Color;

/**
 * SDK界面的颜色与文字
 */
public class UiResources {

    /**
     * 文字与颜色都是下面的常量，没有需要加载的内容
     */
    public static void load() {
    }

    /**
     * Plain ARGB ints, not resource ids; the fields are non-final and can be reassigned at
     * runtime.
     */
    public static class Colors {
        // 按钮之间的分割线
        public static int divider = Color.parseColor("#DCDDE0");
        // 强调色（确定按钮文字）
        public static int accent = Color.parseColor("#1E6FFF");
        // 标题与按钮文字
        public static int titleText = Color.parseColor("#333333");
        // 正文文字
        public static int bodyText = Color.parseColor("#666666");
        // 取消按钮文字
        public static int cancelText = Color.parseColor("#666666");
        // 按钮底色
        public static int buttonBackground = Color.WHITE;
        // 进度标题文字
        public static int progressTitleText = Color.parseColor("#333333");
        // 强调色（操作文字）
        public static int actionText = Color.parseColor("#1E6FFF");
        // 实心按钮底色
        public static int solidButton = Color.parseColor("#1E6FFF");
        // 按下时的颜色（也是滚动条）
        public static int pressed = Color.parseColor("#1A5AD4");
        // 不可用时的底色（也是分割线）
        public static int disabled = Color.parseColor("#E5E6EB");
        // 不可用时的文字
        public static int disabledText = Color.parseColor("#A0A3AA");
        // 线框按钮的边框
        public static int outlineBorder = Color.parseColor("#C9CDD4");
        // 线框按钮的文字
        public static int outlineText = Color.parseColor("#1E232B");
    }

    /**
     * Texts are hard-coded Chinese and do not go through Android resources, so they do not follow
     * the device locale; the fields can be reassigned.
     */
    public static class Strings {
        public static String enterVerifyCode = "请输入验证码";
        public static String ok = "确定";
        public static String cancel = "取消";
        public static String verifying = "正在验证...";
        public static String enterFourDigitCode = "请输入4位验证码";
        public static String connectServerFailed = "连接服务器失败";
        public static String uploadingLog = "正在上传日志";
        public static String runInBackground = "后台运行";
        public static String retry = "重试";
        public static String close = "关闭";
        public static String logUploadedThanks = "日志已上传，感谢您的配合";
        public static String logUploadSucceeded = "日志上传成功";
        public static String logUploadFailed = "日志上传失败";
        public static String allow = "允许";
        /**
         * Same text as cancel but a separate field, so each can be changed on its own.
         */
        public static String cancelUpload = "取消";
        public static String tip = "提示";
        public static String confirmRefuseUpload = "管理员需要您的日志来排查问题，确定拒绝上传吗？";
        public static String refuse = "拒绝";
        public static String upload = "上传";
        public static String logTaskExpired = "该日志任务已失效，无需处理";
        public static String gotIt = "我知道了";
        public static String uploadingInBackground = "日志正在后台上传";
    }
}
