package com.garsadex.sdk.customtoast.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 提示条的消息文字，白色，最多两行
 */
public class ToastMessageView extends TextView {

    public ToastMessageView(Context context) {
        // The size is in sp, because setTextSize without a unit uses scaled pixels.
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(14);
        setMaxLines(2);
        // Text past the second line ends in an ellipsis, so the toast does not grow taller.
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setMessage(String message) {
        setText(message);
    }
}
