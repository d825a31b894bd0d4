package com.garsadex.sdk.randcodeui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 随机码圆标中的数字，白色居中
 */
public class GarsadexSdkTextView extends TextView {

    /**
     * Delegates with null attributes so both constructors get the same styling.
     */
    public GarsadexSdkTextView(Context context) {
        this(context, null);
    }

    public GarsadexSdkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These are set after super, so they override any color, size or gravity given in XML
        // attributes.
        setTextColor(Color.WHITE);
        // The single-argument setTextSize takes scaled pixels, so 12 follows the user's font
        // scale.
        setTextSize(12);
        setGravity(Gravity.CENTER);
    }

    public void setNumber(String number) {
        setText(number);
    }
}
