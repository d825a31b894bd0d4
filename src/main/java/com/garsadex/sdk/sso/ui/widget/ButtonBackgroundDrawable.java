package com.garsadex.sdk.sso.ui.widget;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;

/**
 * 按钮背景：平时为color，按下时为浅灰，圆角顺序同RoundRectDrawable
 */
public class ButtonBackgroundDrawable extends StateListDrawable {

    public static final int PRESSED_COLOR = Color.parseColor("#E5E5E5");

    public ButtonBackgroundDrawable(int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // The pressed state must be added before the empty set, which matches every state, because
        // StateListDrawable picks the first match.
        addState(new int[]{android.R.attr.state_pressed},
                new RoundRectDrawable(PRESSED_COLOR, topLeft, topRight, bottomRight, bottomLeft));
        addState(new int[]{}, new RoundRectDrawable(color, topLeft, topRight, bottomRight, bottomLeft));
    }
}
