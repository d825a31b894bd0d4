/*
 * Builds a horizontal loading panel with a white rounded background. It holds a 40dp ProgressBar
 * on the left and a message TextView beside it, both centered vertically. Callers add it to their
 * own container and change the text through setMessage.
 */
package com.garsadex.sdk.sso.ui.dialog.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.sdk.sso.activity.utils.UIHelper;
import com.garsadex.sdk.sso.ui.widget.RoundRectDrawable;

public class LoadingView extends LinearLayout {

    public ProgressBar progressBar;
    public TextView messageView;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context){
        // 设置背景色及圆角
        setBackground(new RoundRectDrawable(Color.WHITE,8,8,8,8));
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // CENTER_VERTICAL lines the text up with the middle of the spinner, whatever the text
        // height.
        setGravity(Gravity.CENTER_VERTICAL);
        progressBar = new ProgressBar(context);
        // The spinner is 40dp square, with 10dp above and below, 20dp before it and 10dp between
        // it and the text, each converted by UIHelper.dp2px for this context.
        LinearLayout.LayoutParams progressBarLP = new LayoutParams(UIHelper.dp2px(context,40),UIHelper.dp2px(context,40));
        progressBarLP.topMargin = UIHelper.dp2px(context,10);
        progressBarLP.bottomMargin = UIHelper.dp2px(context,10);
        progressBarLP.leftMargin = UIHelper.dp2px(context,20);
        progressBarLP.rightMargin = UIHelper.dp2px(context,10);
        progressBar.setLayoutParams(progressBarLP);
        addView(progressBar);
        messageView = new TextView(context);
        LayoutParams messageViewLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Keeps 20dp between the text and the panel's right edge, matching the spinner's 20dp on
        // the left.
        messageViewLP.rightMargin = UIHelper.dp2px(context,20);
        messageView.setLayoutParams(messageViewLP);
        messageView.setTextSize(16);
        addView(messageView);
    }

    public void setMessage(String message){
        // messageView is assigned in the constructor, so the check only matters if the public
        // field is later set to null.
        if (messageView != null){
            messageView.setText(message);
        }
    }
}
