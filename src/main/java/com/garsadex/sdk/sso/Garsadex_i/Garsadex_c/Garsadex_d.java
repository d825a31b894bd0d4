package com.garsadex.sdk.sso.Garsadex_i.Garsadex_c;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;

/**
 * 按钮背景：平时为color，按下时为浅灰，圆角顺序同Garsadex_a
 */
public class Garsadex_d extends StateListDrawable {

    public static final int PRESSED_COLOR = Color.parseColor("#E5E5E5");

    public Garsadex_d(int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        addState(new int[]{android.R.attr.state_pressed},
                new Garsadex_a(PRESSED_COLOR, topLeft, topRight, bottomRight, bottomLeft));
        addState(new int[]{}, new Garsadex_a(color, topLeft, topRight, bottomRight, bottomLeft));
    }
}
