/*
 * Builds a modal dialog for entering a code. Builder collects the title, button texts, listeners
 * and cancel flag. create() then builds a CustomDialogView and shows or hides each button by
 * whether its text is empty. It also picks the button backgrounds by how many buttons show, sizes
 * and centers the window, and asks for the soft keyboard. The built dialog keeps its view, so
 * getInputText() can read what the user typed.
 */
package com.garsadex.sdk.sso.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.sdk.sso.ui.dialog.view.CustomDialogView;
import com.garsadex.sdk.sso.ui.widget.ButtonBackgroundDrawable;
import com.garsadex.sdk.sso.ui.widget.RoundRectDrawable;
import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * Dialog that holds the CustomDialogView built for it, so callers can read the entered code while
 * the dialog is open.
 */
public class CustomDialog extends Dialog {
    /**
     * Set by Builder.create() before any content is added to the window.
     */
    public CustomDialogView dialogView;
    public CustomDialog(Context context) {
        super(context);
    }

    public void setDialogView(CustomDialogView dialogView) {
        this.dialogView = dialogView;
    }

    /**
     * Returns an empty string when no dialog view has been set; otherwise the text typed into the
     * dialog view's input.
     */
    public String getInputText() {
        if (dialogView != null){
            // Reads the input's current text on each call, so the result includes every edit made
            // up to now.
            return dialogView.contentView.getText().toString();
        }
        return "";
    }

    /**
     * Fields left at null or -1 mean "not set", and create() then keeps the defaults from
     * CustomDialogView and Dialog.
     */
    public static class Builder {
        public Context context;
        public CustomDialog dialog;

        public String title;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        /**
         * Boxed so that null can mean setCancelable() was never called; create() then leaves
         * Dialog's own default.
         */
        public Boolean cancelable;
        public CustomDialogView dialogView;

        /**
         * -1 marks an unset color, and create() calls setTextColor only for other values;
         * titleTextSize and titleGravity are applied only when above 0.
         */
        public int positiveTextColor = -1;
        public int negativeTextColor = -1;
        public int titleTextSize = -1;
        public int titleGravity = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialog create() {
            // Each create() makes a new dialog and a new view and overwrites the builder's dialog
            // and dialogView fields, so those fields point at the newest one.
            final CustomDialog dialog = this.dialog = new CustomDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialogView = new CustomDialogView(context);
            // View.setBackground needs API 16 (Jelly Bean), so on older versions this rounded
            // background is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dialogView.setBackground(new RoundRectDrawable(Color.WHITE, 35));
            }
            dialog.setDialogView(dialogView);
            // Window features must be requested before any content is added, so this has to come
            // before addContentView; the other order throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.addContentView(dialogView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // 判断是否设置正确按钮
            if (TextUtils.isEmpty(positiveText)) {
                // 没有设置, 隐藏正确按钮
                dialogView.positiveButton.setVisibility(View.GONE);
            } else {
                dialogView.positiveButton.setVisibility(View.VISIBLE);
                dialogView.positiveButton.setText(positiveText);
                // 正确按钮点击事件
                if (positiveTextColor != -1) {
                    dialogView.positiveButton.setTextColor(positiveTextColor);
                }
                // A button with text but no listener is shown but does nothing on click. A
                // listener given with empty text is never attached.
                if(positiveListener != null){
                    // Clicks go straight to the listener and do not dismiss the dialog. The
                    // listener is read from the builder field at click time, so a later
                    // setPositiveButton on this builder changes which listener this dialog calls.
                    dialogView.positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes this create()'s dialog, also after a later create() on the builder.
                            positiveListener.onClick(dialog, BUTTON_POSITIVE);
                        }
                    });
                }
            }

            // 判断是否设置错误按钮
            if (TextUtils.isEmpty(negativeText)) {
                // 没有设置, 隐藏错误按钮
                dialogView.negativeButton.setVisibility(View.GONE);
            } else {
                dialogView.negativeButton.setVisibility(View.VISIBLE);
                dialogView.negativeButton.setText(negativeText);
                // 错误按钮点击事件
                if (negativeTextColor != -1) {
                    dialogView.negativeButton.setTextColor(negativeTextColor);
                }
                if(negativeListener != null){
                    // Same rules as the positive button: no dismissal, and the listener is read
                    // from the builder when the button is clicked.
                    dialogView.negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            // 判断是否只设置一个按钮或者按钮背景
            boolean positiveVisble = dialogView.positiveButton.getVisibility() == View.VISIBLE;
            // Visibility is read back from the buttons, so this follows exactly what the two
            // branches above decided.
            boolean negativeVisble = dialogView.negativeButton.getVisibility() == View.VISIBLE;
            // All background and divider changes sit inside this API 16 check, so below it the
            // middle divider stays visible even when only one button shows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The value has no alpha byte (0x00fefefe), so the meaning of the color depends on
                // how ButtonBackgroundDrawable treats alpha.
                int buttonBgColor = 0xfefefe;
                // The two backgrounds differ only in which argument slot holds 35, one per button.
                // The negative button sits on the left and the positive button on the right in
                // CustomDialogView's row.
                if (positiveVisble && negativeVisble){
                    // 同时设置两个按钮, 则设置左右下角的圆角背景
                    dialogView.positiveButton.setBackground(new ButtonBackgroundDrawable(buttonBgColor, 0, 0, 35, 0));
                    dialogView.negativeButton.setBackground(new ButtonBackgroundDrawable(buttonBgColor, 0, 0, 0, 35));
                } else {
                    // 只设置一个按钮, 则删除分割线, 并设置四个圆角为背景
                    dialogView.divider.setVisibility(View.GONE);
                    // If neither button has text, only the divider is hidden and neither
                    // background is set.
                    if(positiveVisble){
                        dialogView.positiveButton.setBackground(new ButtonBackgroundDrawable(buttonBgColor, 0, 0, 35, 35));
                    } else {
                        if(negativeVisble){
                            dialogView.negativeButton.setBackground(new ButtonBackgroundDrawable(buttonBgColor, 0, 0, 35, 35));
                        }
                    }
                }
            }

            // 设置标题
            if (!TextUtils.isEmpty(title)) {
                // Size and gravity overrides are applied only together with a non-empty title.
                dialogView.titleView.setText(title);
                if(titleTextSize > 0){
                    // COMPLEX_UNIT_SP makes titleTextSize a scaled-pixel value: 18 means 18sp, the
                    // same unit as CustomDialogView's default of 16.
                    dialogView.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
                }
                if(titleGravity > 0){
                    dialogView.titleView.setGravity(titleGravity);
                }
            }

            // isInstance is false for null, so setCancelable runs only after
            // Builder.setCancelable() was called, and the unboxing here cannot fail.
            if(Boolean.class.isInstance(cancelable)){
                dialog.setCancelable(cancelable);
            }

            setWindowParams(dialog);
            dialog.setContentView(dialogView);

            // 设置软键盘
            dialogView.contentView.requestFocus();
            // Focusing the input and asking for a visible soft input state lets the keyboard open
            // when the dialog shows.
            Window window = dialog.getWindow();
            if (window != null) {
                // 弹出软键盘
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            return dialog;
        }

        /**
         * Makes the window background transparent so that only the view's rounded background
         * shows. It then sets the width from the shorter screen side and centers the window; the
         * height is left as the window attributes had it.
         */
        private void setWindowParams(Dialog dialog){
            Window window = dialog.getWindow();
            if (window != null) {
                // 设置背景
                window.setBackgroundDrawableResource(android.R.color.transparent);

                //设置窗口属性
                DisplayMetrics outMetrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    wm.getDefaultDisplay().getMetrics(outMetrics);
                }

                // 设置宽度, 手机为屏幕短边的0.8, 平板为屏幕短边的0.5
                android.view.WindowManager.LayoutParams params = window.getAttributes();
                // Example: a phone screen of 1080 by 1920 gives min 1080 * 0.8 = 864, and a tablet
                // screen of 1600 by 2560 gives 1600 * 0.5 = 800. The int cast drops any fraction.
                if(UIHelper.isTablet(context)){
                    params.width = (int) (Math.min(UIHelper.screenWidth(context),
                            UIHelper.screenHeight(context)) * 0.5f);
                } else {
                    params.width = (int) (Math.min(UIHelper.screenWidth(context),
                            UIHelper.screenHeight(context)) * 0.8f);
                }
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }
        }

    }
}
