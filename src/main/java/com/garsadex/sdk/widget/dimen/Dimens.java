package com.garsadex.sdk.widget.dimen;

import com.garsadex.sdk.widget.util.DisplayUtils;

/**
 * SDK控件的尺寸(px)
 */
public class Dimens {
    // 勾选图标边长
    public static final int CHECK_ICON_SIZE = DisplayUtils.dp2px(20);
    // 线框宽度
    public static final int STROKE_WIDTH = DisplayUtils.dp2px(1);
    // 按钮高度
    public static final int BUTTON_HEIGHT = DisplayUtils.dp2px(44);
    // 按钮左右边距
    public static final int BUTTON_SIDE_MARGIN = DisplayUtils.dp2px(16);
    // 按钮上边距
    public static final int BUTTON_TOP_MARGIN = DisplayUtils.dp2px(24);
    // 按钮下边距
    public static final int BUTTON_BOTTOM_MARGIN = DisplayUtils.dp2px(12);
    // 按钮圆角
    public static final int BUTTON_CORNER_RADIUS = DisplayUtils.dp2px(4);
}
