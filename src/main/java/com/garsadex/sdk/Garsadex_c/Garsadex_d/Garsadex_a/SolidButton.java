package com.garsadex.sdk.Garsadex_c.Garsadex_d.Garsadex_a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.garsadex.sdk.sso.common.UiResources.Colors;
import com.garsadex.sdk.Garsadex_c.Garsadex_c.Garsadex_c_2;

/**
 * Filled button with rounded corners that spans the parent's width.
 */
public class SolidButton extends BaseButton {
    
    public SolidButton(Context context) {
        super(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            Garsadex_c_2.Garsadex_l);
        layoutParams.setMargins(Garsadex_c_2.Garsadex_k, Garsadex_c_2.Garsadex_j,
            Garsadex_c_2.Garsadex_k, Garsadex_c_2.Garsadex_i);
        setLayoutParams(layoutParams);

        // The drawable is kept in the shared field so the style methods can recolour it in place.
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Colors.solidButton);
        backgroundDrawable.setCornerRadius(Garsadex_c_2.Garsadex_d_3);
        setBackground(backgroundDrawable);
        setTextColor(Color.WHITE);
        setTextSize(16);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setEnabledStyle(boolean enable) {
        // Changes the enabled state as well as the colours, so calling it with false also stops
        // clicks.
        setEnabled(enable);
        if (enable) {
            backgroundDrawable.setColor(Colors.solidButton);
            setTextColor(Color.WHITE);
        } else {
            backgroundDrawable.setColor(Colors.disabled);
            setTextColor(Colors.disabledText);
        }
    }

    @Override
    public void setPressedStyle() {
        backgroundDrawable.setColor(Colors.pressed);
        setTextColor(Color.WHITE);
    }
}
