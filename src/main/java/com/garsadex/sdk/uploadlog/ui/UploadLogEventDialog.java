/*
 * Shows a non-cancelable, title-less dialog that asks the user whether to allow a log upload. The
 * dialog hosts an UploadLogEventDialogView and gives it a fixed 311dp width, centered on screen.
 * The view's cancel and allow clicks are passed to the caller's Listener together with this
 * dialog, so the caller decides whether to dismiss it. A null listener only produces warnings, and
 * clicks are then dropped.
 */
package com.garsadex.sdk.uploadlog.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.sdk.sso.activity.utils.UIHelper;
import com.garsadex.sdk.utils.SFLogN;

public class UploadLogEventDialog extends Dialog {
    public Context         mContext;
    public UploadLogEventDialogView mView;
    public Listener        mListener;

    public UploadLogEventDialog(Context context, String title, String message, Listener listener) {
        super(context);
        mContext = context;
        if (listener != null) {
            mListener = listener;
        } else {
            SFLogN.warn2("UploadLogEventDialog", "UploadLogEventDialog will not work normal",
                "listener is null");
        }
        // Android requires window features to be requested before any content is added, so this
        // call must stay ahead of addContentView and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close the dialog, so it closes only when a
        // Listener callback dismisses it.
        setCancelable(false);
        mView = new UploadLogEventDialogView(this, context, title, message);
        addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 固定宽度、置中位置
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the view's own rounded drawables set the
            // visible shape.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(dm);
            }
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copying the current attributes first means only width and gravity change, and every
            // other window setting is kept.
            lp.copyFrom(window.getAttributes());
            lp.width = UIHelper.dp2px(context, 311.0f);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        // mListener is read at click time, so a listener that was null in the constructor stays
        // null and both buttons only log.
        mView.setListener(new UploadLogEventDialogView.Listener() {
            @Override
            public void onCancel() {
                if (mListener != null) {
                    mListener.onCancelShare(UploadLogEventDialog.this);
                } else {
                    SFLogN.warn2("UploadLogEventDialog", "cancel upload event ignored",
                        "mListener is null");
                }
            }

            @Override
            public void onAllow() {
                if (mListener != null) {
                    mListener.onAllowShare(UploadLogEventDialog.this);
                } else {
                    SFLogN.warn2("UploadLogEventDialog", "allow upload event ignored",
                        "mListener is null");
                }
            }
        });
        setContentView(mView);

    }

    /**
     * Each callback receives this dialog as a DialogInterface, so an implementation can dismiss it
     * or keep it open.
     */
    public interface Listener {
        void onCancelShare(DialogInterface dialog);

        void onAllowShare(DialogInterface dialog);
    }

}
