package com.garsadex.sdk.customtoast.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * SDK提示条的弹窗
 */
public class ToastPopupWindow extends PopupWindow {

    /**
     * Width and height go straight to PopupWindow, as pixels or layout constants.
     */
    public ToastPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
