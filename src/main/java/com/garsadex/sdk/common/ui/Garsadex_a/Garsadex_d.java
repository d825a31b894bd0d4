package com.garsadex.sdk.common.ui.Garsadex_a;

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
public class Garsadex_d extends com.garsadex.sdk.sso.Garsadex_i.Garsadex_c.Garsadex_b {

    public Garsadex_d(Context context, Dialog dialog, ConfirmDialog.Builder builder) {
        super(context);
        setBackground(new com.garsadex.sdk.sso.Garsadex_i.Garsadex_c.Garsadex_a(Color.WHITE, UIHelper.dp2px(context, 8)));
        Garsadex_f_2.setVisibility(View.GONE);
        Garsadex_a.setText(builder.getTitle());
        Garsadex_b_3.setText(builder.getMessage());
        setButton(Garsadex_d, builder.getPositiveText(), builder.getPositiveListener(), dialog);
        setButton(Garsadex_c, builder.getNegativeText(), builder.getNegativeListener(), dialog);
        // 只有一个按钮时不显示分割线
        if (Garsadex_c.getVisibility() != View.VISIBLE || Garsadex_d.getVisibility() != View.VISIBLE) {
            Garsadex_e.setVisibility(View.GONE);
        }
    }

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
