package com.garsadex.sdk.Garsadex_c.Garsadex_d.Garsadex_a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.garsadex.sdk.sso.common.UiResources.Colors;
import com.garsadex.sdk.Garsadex_c.Garsadex_c.Garsadex_c_2;

/**
 * White button with a border and rounded corners; unlike the filled button it has no top margin.
 */
public class OutlineButton extends BaseButton {
    public final int strokeWidth = Garsadex_c_2.Garsadex_e;

    public OutlineButton(Context context) {
        super(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            Garsadex_c_2.Garsadex_l);
        layoutParams.setMargins(Garsadex_c_2.Garsadex_k, 0,
            Garsadex_c_2.Garsadex_k, Garsadex_c_2.Garsadex_i);
        setLayoutParams(layoutParams);

        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.WHITE);
        // The stroke is set again in every style method because the pressed style changes its
        // colour.
        backgroundDrawable.setStroke(strokeWidth, Colors.outlineBorder);
        backgroundDrawable.setCornerRadius(Garsadex_c_2.Garsadex_d_3);
        setBackground(backgroundDrawable);
        setTextColor(Colors.outlineText);
        setTextSize(16);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setEnabledStyle(boolean enable) {
        setEnabled(enable);
        if (enable) {
            backgroundDrawable.setColor(Color.WHITE);
            backgroundDrawable.setStroke(strokeWidth, Colors.outlineBorder);
            setTextColor(Colors.outlineText);
        } else {
            backgroundDrawable.setColor(Colors.disabled);
            // The border keeps its normal colour when disabled; only the fill and text turn grey.
            backgroundDrawable.setStroke(strokeWidth, Colors.outlineBorder);
            setTextColor(Colors.disabledText);
        }
    }

    @Override
    public void setPressedStyle() {
        // Pressing recolours the border and text and leaves the fill white.
        backgroundDrawable.setColor(Color.WHITE);
        backgroundDrawable.setStroke(strokeWidth, Colors.pressed);
        setTextColor(Colors.pressed);
    }
}
