/*
 * Builds a title-less, non-cancelable dialog whose content is a ConfirmDialogView filled from a
 * Builder's title, message, button texts and click listeners, then sets a fixed window width
 * centred on screen. Callers fill the Builder through its public fields or chained setters and
 * call create(context), which passes the Builder itself into the constructor.
 */
package com.garsadex.sdk.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.sdk.sso.activity.utils.UIHelper;

public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, Builder builder) {
        super(context);
        // Window features have to be requested before content is added, so this comes before
        // addContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key does not close it.
        setCancelable(false);
        addContentView(new ConfirmDialogView(context, this, builder),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copies the window's current attributes so only width and gravity change; the width
            // is 311 passed through UIHelper.dp2px and does not depend on the display metrics read
            // above.
            lp.copyFrom(dialogWindow.getAttributes());
            lp.width = UIHelper.dp2px(context, 311.0F);
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
    }

    public static class Builder {
        /**
         * Values may be set directly or through the chained setters; one Builder can create
         * several dialogs, each built from these same values.
         */
        public String title, message, positiveText, negativeText;
        public View.OnClickListener positiveListener, negativeListener;

        public Dialog create(Context context) {
            return new ConfirmDialog(context, this);
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getPositiveText() {
            return positiveText;
        }

        public View.OnClickListener getPositiveListener() {
            return positiveListener;
        }

        public String getNegativeText() {
            return negativeText;
        }

        public View.OnClickListener getNegativeListener() {
            return negativeListener;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }
    }
}
