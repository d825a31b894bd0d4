/*
 * Builds the dialog content in code as a vertical stack: a padded title row, a message body, a
 * one-pixel divider, and a button row holding the negative button, a one-pixel vertical divider
 * and the positive button. The child views are public fields, so LogDialog.Builder sets their
 * text, visibility, colors and backgrounds after construction. Text sizes are in sp, paddings go
 * through UIHelper.dp2px, and colors come from UiResources.Colors.
 */
package com.garsadex.sdk.uploadlog.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.sdk.sso.common.UiResources;
import com.garsadex.sdk.sso.activity.utils.UIHelper;

public class LogDialogView extends LinearLayout {

    public View divider;
    public View buttonDivider;
    public TextView messageView;
    public TextView titleView;
    public Button negativeButton;
    public Button positiveButton;

    public LogDialogView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        final LinearLayout contentPanel = new LinearLayout(context);
        addView(contentPanel);
        contentPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentPanel.setGravity(Gravity.CENTER);
        contentPanel.setOrientation(HORIZONTAL);
        contentPanel.setPadding(UIHelper.dp2px(context, 24), UIHelper.dp2px(context, 24), UIHelper.dp2px(context, 24), 0);

        titleView = new TextView(context);
        contentPanel.addView(titleView);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(params);
        // Starts empty; the Builder hides this view when no title is given.
        titleView.setText("");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(UiResources.Colors.titleText);

        final LinearLayout body = new LinearLayout(context);
        addView(body);
        body.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        body.setOrientation(LinearLayout.VERTICAL);
        // The value is raw pixels, not converted from dp, so the minimum height's physical size
        // changes with screen density.
        body.setMinimumHeight(60);
        messageView = new TextView(context);
        body.addView(messageView);
        messageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageView.setPadding(UIHelper.dp2px(context, 24), UIHelper.dp2px(context, 16),
                UIHelper.dp2px(context, 24), UIHelper.dp2px(context, 24));
        messageView.setGravity(Gravity.START);
        messageView.setTextColor(UiResources.Colors.bodyText);
        // Only matters once the Builder installs ScrollingMovementMethod for a scrollable message.
        messageView.setVerticalScrollBarEnabled(true);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        divider = new View(context);

        addView(divider);
        // A height of 1 is one physical pixel, the same as the vertical divider width below.
        LayoutParams v1Params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(v1Params);
        divider.setBackgroundColor(UiResources.Colors.disabled);
        final LinearLayout buttonPanel = new LinearLayout(context);
        addView(buttonPanel);
        buttonPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        buttonPanel.setOrientation(HORIZONTAL);
        negativeButton = new Button(context);
        buttonPanel.addView(negativeButton);
        // Width 0 with weight 1 splits the row evenly between the buttons; when one is GONE, the
        // other takes the whole row.
        negativeButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        negativeButton.setGravity(Gravity.CENTER);
        // Keeps the button text as passed instead of the theme's uppercase styling.
        negativeButton.setAllCaps(false);

        // Both buttons start with the title color; the Builder may override this with
        // positiveColor or negativeColor.
        int textColorRes = UiResources.Colors.titleText;

        negativeButton.setTextColor(textColorRes);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        buttonDivider = new View(context);
        buttonPanel.addView(buttonDivider);
        buttonDivider.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
        buttonDivider.setBackgroundColor(UiResources.Colors.disabled);
        positiveButton = new Button(context);
        buttonPanel.addView(positiveButton);
        positiveButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        positiveButton.setGravity(Gravity.CENTER);
        positiveButton.setAllCaps(false);
        positiveButton.setTextColor(textColorRes);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

}
