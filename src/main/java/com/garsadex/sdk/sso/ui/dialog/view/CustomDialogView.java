/*
 * Builds, in code, the view for the code dialog. It stacks a title and a CodeInputView, then a
 * one-pixel gray line, then a row with the negative button, a one-pixel divider and the positive
 * button. The parts are public fields, so CustomDialog can set texts, listeners, backgrounds and
 * visibility after construction. Sizes given in dp are turned into pixels by toPx using the
 * display density.
 */
package com.garsadex.sdk.sso.ui.dialog.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.sdk.sso.common.UiResources;
import com.garsadex.sdk.sso.ui.input.CodeInputView;
import com.garsadex.sdk.utils.SFLogN;

public class CustomDialogView extends LinearLayout {

    public TextView titleView;
    public Button negativeButton;
    public Button positiveButton;
    /**
     * Only the vertical line between the buttons. The horizontal line above the button row has no
     * field, so callers cannot hide it through this class.
     */
    public View divider;
    public CodeInputView contentView;

    public CustomDialogView(Context context) {
        super(context);

        // 分辨率密度, 1为160dpi, 2为320dpi, 1.5为240dpi
        float density = context.getResources().getDisplayMetrics().density;
        SFLogN.info("CustomDialogView", "SsoVerifyCodeDialogView density:" + density);

        // 设置布局
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);

        LinearLayout parentLayout = new LinearLayout(context);
        addView(parentLayout);

        parentLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        parentLayout.setOrientation(VERTICAL);
        // Keeps the upper part at least 60dp tall even with an empty title; at density 1.5 that is
        // 60 * 1.5 + 0.5 = 90.5, cast to 90 pixels.
        parentLayout.setMinimumHeight(toPx(density, 60));
        // 标题
        titleView = new TextView(context);
        parentLayout.addView(titleView);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setPadding(toPx(density, 0), toPx(density, 20), toPx(density, 0), toPx(density, 12));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setVerticalScrollBarEnabled(true);
        // The one-argument setTextSize takes scaled pixels, so this is 16sp.
        titleView.setTextSize(16);

        //内容输入框
        contentView = new CodeInputView(context, 4);
        parentLayout.addView(contentView);
        LinearLayout.LayoutParams contentViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Inset 14dp on each side, with 24dp below to separate the input from the button row.
        contentViewLayoutParams.setMargins(toPx(density, 14), toPx(density, 0), toPx(density, 14), toPx(density, 24));
        contentView.setLayoutParams(contentViewLayoutParams);

        // 水平分割线
        View horizontalDivider = new View(context);
        // Added to the root after parentLayout, so it sits between the input area and the button
        // row. Its height is a raw 1 pixel, not dp.
        addView(horizontalDivider);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1);
        horizontalDivider.setLayoutParams(dividerLayoutParams);
        horizontalDivider.setBackgroundColor(Color.GRAY);

        LinearLayout buttonLayout = new LinearLayout(context);
        addView(buttonLayout);

        // 布局样式设置
        buttonLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(HORIZONTAL);

        // 错误按钮布局
        negativeButton = new Button(context);
        // Added before the divider and the positive button, so it is the leftmost item in the row.
        buttonLayout.addView(negativeButton);
        // Width 0 with weight 1.0 on both buttons splits the row's width evenly after the 1px
        // divider. When CustomDialog hides one button with GONE, the other takes the rest of the
        // row.
        negativeButton.setLayoutParams(new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT,
                1.0f));
        negativeButton.setGravity(Gravity.CENTER);
        negativeButton.setAllCaps(false);
        negativeButton.setTextColor(0xff666666);
        negativeButton.setTextSize(16);
        negativeButton.setPadding(0, toPx(density, 12), 0, toPx(density, 12));

        // 中间分割线
        divider = new View(context);
        buttonLayout.addView(divider);
        LinearLayout.LayoutParams dividerLayoutParam = new LinearLayout.LayoutParams(1,
                LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(dividerLayoutParam);
        divider.setBackgroundColor(UiResources.Colors.divider);

        // 正确按钮布局
        positiveButton = new Button(context);
        buttonLayout.addView(positiveButton);
        positiveButton.setLayoutParams(new LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f));
        positiveButton.setGravity(Gravity.CENTER);

        positiveButton.setAllCaps(false);
        positiveButton.setTextColor(UiResources.Colors.accent);
        positiveButton.setTextSize(16);
        positiveButton.setPadding(0, toPx(density, 12), 0, toPx(density,12));
    }

    /**
     * Example: density 1.33 and 12dp give 15.96 + 0.5 = 16.46, cast to 16, where plain truncation
     * would give 15.
     */
    public int toPx(float density, int dp) {
        // + 0.5f 用于四舍五入
        return (int) (dp * density + 0.5f);
    }
}
