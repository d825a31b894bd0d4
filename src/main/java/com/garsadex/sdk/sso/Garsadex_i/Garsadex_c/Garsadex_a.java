package com.garsadex.sdk.sso.Garsadex_i.Garsadex_c;

import android.graphics.drawable.GradientDrawable;

/**
 * 纯色圆角矩形，圆角顺序：左上、右上、右下、左下
 */
public class Garsadex_a extends GradientDrawable {

    public Garsadex_a(int color, int radius) {
        setColor(color);
        setCornerRadius(radius);
    }

    public Garsadex_a(int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        setColor(color);
        setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
    }
}
