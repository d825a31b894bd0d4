/*
 * Gives BaseButton a white, rounded, bordered look that spans its parent's width. It also supplies
 * the colour sets that BaseButton switches between on press, release and cancel, all applied to
 * the one shared GradientDrawable.
 */
package com.garsadex.sdk.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.garsadex.sdk.sso.common.UiResources.Colors;
import com.garsadex.sdk.widget.dimen.Dimens;

public class OutlineButton extends BaseButton {
    /**
     * The border keeps this same width in every state, so only its colour changes.
     */
    public final int strokeWidth = Dimens.STROKE_WIDTH;

    public OutlineButton(Context context) {
        super(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            Dimens.BUTTON_HEIGHT);
        // Sets only side and bottom margins, with no top margin.
        layoutParams.setMargins(Dimens.BUTTON_SIDE_MARGIN, 0,
            Dimens.BUTTON_SIDE_MARGIN, Dimens.BUTTON_BOTTOM_MARGIN);
        setLayoutParams(layoutParams);

        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.WHITE);
        backgroundDrawable.setStroke(strokeWidth, Colors.outlineBorder);
        backgroundDrawable.setCornerRadius(Dimens.BUTTON_CORNER_RADIUS);
        setBackground(backgroundDrawable);
        setTextColor(Colors.outlineText);
        setTextSize(16);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setEnabledStyle(boolean enable) {
        // Because setEnabled is called here, every release or cancel in BaseButton, which passes
        // true, leaves the button enabled.
        setEnabled(enable);
        if (enable) {
            backgroundDrawable.setColor(Color.WHITE);
            backgroundDrawable.setStroke(strokeWidth, Colors.outlineBorder);
            setTextColor(Colors.outlineText);
        } else {
            // The disabled state keeps the normal border colour and changes only the fill and the
            // text.
            backgroundDrawable.setColor(Colors.disabled);
            backgroundDrawable.setStroke(strokeWidth, Colors.outlineBorder);
            setTextColor(Colors.disabledText);
        }
    }

    @Override
    public void setPressedStyle() {
        // The pressed state keeps the white fill and shows the press through the border and text
        // colour.
        backgroundDrawable.setColor(Color.WHITE);
        backgroundDrawable.setStroke(strokeWidth, Colors.pressed);
        setTextColor(Colors.pressed);
    }
}
