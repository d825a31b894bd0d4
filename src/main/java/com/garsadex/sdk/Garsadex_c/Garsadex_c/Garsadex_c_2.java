package com.garsadex.sdk.Garsadex_c.Garsadex_c;

import com.garsadex.sdk.Garsadex_c.Garsadex_e.Garsadex_d;

/**
 * SDK控件的尺寸(px)
 */
public class Garsadex_c_2 {
    // 勾选图标边长
    public static final int Garsadex_g = Garsadex_d.Garsadex_a(20);
    // 线框宽度
    public static final int Garsadex_e = Garsadex_d.Garsadex_a(1);
    // 按钮高度
    public static final int Garsadex_l = Garsadex_d.Garsadex_a(44);
    // 按钮左右边距
    public static final int Garsadex_k = Garsadex_d.Garsadex_a(16);
    // 按钮上边距
    public static final int Garsadex_j = Garsadex_d.Garsadex_a(24);
    // 按钮下边距
    public static final int Garsadex_i = Garsadex_d.Garsadex_a(12);
    // 按钮圆角
    public static final int Garsadex_d_3 = Garsadex_d.Garsadex_a(4);
}
