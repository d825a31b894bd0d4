package com.garsadex.sdk.sso.Garsadex_i.Garsadex_c;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.sdk.sso.Garsadex_l.Garsadex_f;
import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * MessageDialog的内容：顶部条、正文、副标题、横线、取消按钮|分割线|确定按钮
 */
public class Garsadex_b extends LinearLayout {

    public TextView Garsadex_a;
    public TextView Garsadex_b_3;
    public Button Garsadex_c;
    public Button Garsadex_d;
    public View Garsadex_e;
    public View Garsadex_f_2;

    public Garsadex_b(Context context) {
        super(context);
        setOrientation(VERTICAL);

        Garsadex_f_2 = new View(context);
        Garsadex_f_2.setBackgroundColor(Garsadex_f.Garsadex_b.Garsadex_rH);
        addView(Garsadex_f_2, new LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dp2px(context, 4)));

        Garsadex_a = new TextView(context);
        Garsadex_a.setTextColor(Color.BLACK);
        Garsadex_a.setTextSize(16);
        Garsadex_a.setGravity(Gravity.CENTER);
        int padding = UIHelper.dp2px(context, 20);
        Garsadex_a.setPadding(padding, padding, padding, UIHelper.dp2px(context, 8));
        addView(Garsadex_a, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Garsadex_b_3 = new TextView(context);
        Garsadex_b_3.setTextColor(0xff666666);
        Garsadex_b_3.setTextSize(14);
        Garsadex_b_3.setGravity(Gravity.CENTER);
        Garsadex_b_3.setPadding(padding, 0, padding, UIHelper.dp2px(context, 12));
        addView(Garsadex_b_3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Garsadex_f.Garsadex_b.Garsadex_sI);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Garsadex_c = button(context, 0xff666666);
        buttons.addView(Garsadex_c, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        Garsadex_e = new View(context);
        Garsadex_e.setBackgroundColor(Garsadex_f.Garsadex_b.Garsadex_sI);
        buttons.addView(Garsadex_e, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        Garsadex_d = button(context, Garsadex_f.Garsadex_b.Garsadex_rH);
        buttons.addView(Garsadex_d, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
    }

    private static Button button(Context context, int textColor) {
        Button button = new Button(context);
        button.setAllCaps(false);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor);
        button.setTextSize(16);
        return button;
    }
}
