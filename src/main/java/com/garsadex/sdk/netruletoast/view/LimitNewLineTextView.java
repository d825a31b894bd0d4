package com.garsadex.sdk.netruletoast.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 网络规则拦截提示的文字，白色，最多两行，过长的地址在末尾省略
 */
public class LimitNewLineTextView extends TextView {

    private String prefix = "";

    public LimitNewLineTextView(Context context) {
        this(context, null);
    }

    public LimitNewLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(14);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * @param type type_sdk：SDK应用被拦截；其他：注入的应用被拦截
     */
    public void setToastType(String type) {
        // Any type other than type_sdk, null included, gets the injected-app prefix.
        prefix = "type_sdk".equals(type) ? "网络访问被安全策略拦截：" : "应用的网络访问被安全策略拦截：";
        setText(prefix);
    }

    /**
     * @param address 被拦截的地址:端口
     */
    public void setAddress(String address) {
        // This reuses the prefix from the last setToastType. Without that call the prefix is empty
        // and only the address shows.
        setText(prefix + address);
    }
}
