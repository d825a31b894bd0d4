package com.garsadex.sdk.customtoast.Garsadex_a;

import android.view.View;
import android.widget.PopupWindow;

/**
 * SDK提示条的弹窗
 */
public class Garsadex_c extends PopupWindow {

    public Garsadex_c(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
