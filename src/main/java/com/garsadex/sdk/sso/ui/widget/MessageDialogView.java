package com.garsadex.sdk.sso.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.sdk.sso.common.UiResources;
import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * MessageDialog的内容：顶部条、正文、副标题、横线、取消按钮|分割线|确定按钮
 */
public class MessageDialogView extends LinearLayout {

    /**
     * These are public so MessageDialog.Builder can set text, visibility and backgrounds directly.
     */
    public TextView titleView;
    public TextView subtitleView;
    public Button negativeButton;
    public Button positiveButton;
    public View divider;
    public View headerView;

    public MessageDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        headerView = new View(context);
        headerView.setBackgroundColor(UiResources.Colors.accent);
        // The bar is 4dp of the accent color. The Builder hides it unless showHeader is set.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dp2px(context, 4)));

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        int padding = UIHelper.dp2px(context, 20);
        // The bottom padding is only 8dp so the subtitle sits close beneath. The subtitle has no
        // top padding.
        titleView.setPadding(padding, padding, padding, UIHelper.dp2px(context, 8));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        subtitleView = new TextView(context);
        subtitleView.setTextColor(0xff666666);
        subtitleView.setTextSize(14);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setPadding(padding, 0, padding, UIHelper.dp2px(context, 12));
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(UiResources.Colors.divider);
        // The line is 1 raw pixel high at every density.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        negativeButton = button(context, 0xff666666);
        // Zero width with equal weight splits the row evenly. If one button is GONE, the other
        // takes the full row.
        buttons.addView(negativeButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        divider = new View(context);
        divider.setBackgroundColor(UiResources.Colors.divider);
        buttons.addView(divider, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        positiveButton = button(context, UiResources.Colors.accent);
        buttons.addView(positiveButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
    }

    private static Button button(Context context, int textColor) {
        Button button = new Button(context);
        // This keeps the label's own case instead of a theme's uppercase style.
        button.setAllCaps(false);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor);
        button.setTextSize(16);
        return button;
    }
}
