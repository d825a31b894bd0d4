package com.garsadex.sdk.common.ui.Garsadex_a;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * CustomDialog的内容：顶部条、标题、副标题、横线、取消按钮|分割线|确定按钮
 */
public class Garsadex_b extends com.garsadex.sdk.sso.ui.widget.MessageDialogView {

    public TextView Garsadex_c_3;
    public View Garsadex_f;

    public Garsadex_b(Context context) {
        super(context);
        Garsadex_c_3 = negativeButton;
        Garsadex_f = headerView;
    }
}
