/*
 * Gives BaseButton a filled, rounded, borderless look that spans its parent's width. It switches
 * fill and text colours on the one shared GradientDrawable for the pressed, enabled and disabled
 * states.
 */
package com.garsadex.sdk.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.garsadex.sdk.sso.common.UiResources.Colors;
import com.garsadex.sdk.widget.dimen.Dimens;

public class SolidButton extends BaseButton {
    
    public SolidButton(Context context) {
        super(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            Dimens.BUTTON_HEIGHT);
        layoutParams.setMargins(Dimens.BUTTON_SIDE_MARGIN, Dimens.BUTTON_TOP_MARGIN,
            Dimens.BUTTON_SIDE_MARGIN, Dimens.BUTTON_BOTTOM_MARGIN);
        setLayoutParams(layoutParams);

        // No stroke is set, so every state change alters only the fill colour.
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Colors.solidButton);
        backgroundDrawable.setCornerRadius(Dimens.BUTTON_CORNER_RADIUS);
        setBackground(backgroundDrawable);
        setTextColor(Color.WHITE);
        setTextSize(16);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setEnabledStyle(boolean enable) {
        // Calling setEnabled here means every release or cancel in BaseButton leaves the button
        // enabled.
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
        // The text stays white while pressed, and only the fill switches to the pressed colour.
        backgroundDrawable.setColor(Colors.pressed);
        setTextColor(Color.WHITE);
    }
}
