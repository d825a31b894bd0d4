package com.garsadex.sdk.customtoast.Garsadex_a;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 提示条的消息文字，白色，最多两行
 */
public class Garsadex_a extends TextView {

    public Garsadex_a(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(14);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void Garsadex_b(String message) {
        setText(message);
    }
}
