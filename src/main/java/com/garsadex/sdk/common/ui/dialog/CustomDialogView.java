package com.garsadex.sdk.common.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * CustomDialog的内容：顶部条、标题、副标题、横线、取消按钮|分割线|确定按钮
 */
public class CustomDialogView extends com.garsadex.sdk.sso.ui.widget.MessageDialogView {

    public TextView negativeView;
    public View topView;

    public CustomDialogView(Context context) {
        super(context);
        negativeView = negativeButton;
        topView = headerView;
    }
}
