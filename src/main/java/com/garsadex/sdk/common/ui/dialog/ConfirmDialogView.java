package com.garsadex.sdk.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * ConfirmDialog的内容：标题、正文、横线、取消按钮|分割线|确定按钮；点击按钮先关闭对话框再通知监听
 */
public class ConfirmDialogView extends com.garsadex.sdk.sso.ui.widget.MessageDialogView {

    public ConfirmDialogView(Context context, Dialog dialog, ConfirmDialog.Builder builder) {
        super(context);
        // White background with 8 dp corners; the dialog window is transparent, so the corners
        // stay visible.
        setBackground(new com.garsadex.sdk.sso.ui.widget.RoundRectDrawable(Color.WHITE, UIHelper.dp2px(context, 8)));
        headerView.setVisibility(View.GONE);
        titleView.setText(builder.getTitle());
        subtitleView.setText(builder.getMessage());
        setButton(positiveButton, builder.getPositiveText(), builder.getPositiveListener(), dialog);
        // Both buttons are set up before the divider check below, which reads their visibility.
        setButton(negativeButton, builder.getNegativeText(), builder.getNegativeListener(), dialog);
        // 只有一个按钮时不显示分割线
        if (negativeButton.getVisibility() != View.VISIBLE || positiveButton.getVisibility() != View.VISIBLE) {
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty text hides the button and attaches no click listener to it.
     */
    private static void setButton(Button button, String text, final View.OnClickListener listener, final Dialog dialog) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
