package com.garsadex.sdk.sso.ui.widget;

import android.graphics.drawable.GradientDrawable;

/**
 * 纯色圆角矩形，圆角顺序：左上、右上、右下、左下
 */
public class RoundRectDrawable extends GradientDrawable {

    public RoundRectDrawable(int color, int radius) {
        setColor(color);
        // One radius is used for all four corners.
        setCornerRadius(radius);
    }

    public RoundRectDrawable(int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        setColor(color);
        // Each corner takes an x and a y radius, so each value appears twice, in the class's
        // corner order.
        setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
    }
}
