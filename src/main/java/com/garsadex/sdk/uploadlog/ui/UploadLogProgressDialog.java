/*
 * Shows log-collection progress in a dialog that is anchored to the top of the screen, cannot be
 * cancelled, and does not take focus. It hosts an UploadLogProgressView. The caller pushes
 * progress through updateProgress and the final outcome through notifyUploadResult, which uses the
 * error code to decide whether a retry is offered. The view's run-in-background, retry and close
 * events are forwarded to the caller's Listener together with this dialog. The view's measured
 * event re-runs fixWindow so the window settings and width are applied again after layout.
 */
package com.garsadex.sdk.uploadlog.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.sso.activity.utils.UIHelper;
import com.garsadex.sdk.utils.SFLogN;

public class UploadLogProgressDialog extends Dialog {
    public Context mContext;
    public Listener mListener;
    public UploadLogProgressView mView;

    public UploadLogProgressDialog(Context context, Listener listener) {
        super(context);
        mContext = context;
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        if (listener != null) {
            mListener = listener;
        } else {
            SFLogN.warn2("UploadLogEventDialog", "UploadLogProgressDialog will not work normal",
                "listener is null");
        }

        mView = new UploadLogProgressView(context);

        // 设置弹窗位置与宽度等属性
        fixWindow(context);
        setContentView(mView);
        mView.setListener(new UploadLogProgressView.UploadLogProgressEventListener() {
            @Override
            public void onRunInBackground() {
                if (mListener != null) {
                    mListener.onRunBackground(UploadLogProgressDialog.this);
                } else {
                    SFLogN.warn2("UploadLogEventDialog", "onRunBackground event ignored",
                        "mListener is null");
                }
            }

            @Override
            public void onRetry() {
                if (mListener != null) {
                    mListener.onRetry(UploadLogProgressDialog.this);
                } else {
                    SFLogN.warn2("UploadLogEventDialog", "onRetry ignored", "mListener is null");
                }
            }

            @Override
            public void onMeasured() {
                try {
                    fixDialogWidth(UploadLogProgressDialog.this, mContext);
                } catch (Exception e) {
                    SFLogN.warn("UploadLogEventDialog", "fixDialogWidth exception happens" ,e);
                }
            }

            @Override
            public void onClose() {
                if (mListener != null) {
                    mListener.onClose(UploadLogProgressDialog.this);
                } else {
                    SFLogN.warn2("UploadLogEventDialog", "onClose event ignored", "mListener is null");
                }
            }
        });
        // Every new dialog starts its display at 0 progress.
        updateProgress(0);
    }

    /**
     * 更新日志收集进度
     * 
     * @param progress 日志收集进度
     */
    public void updateProgress(int progress) {
        SFLogN.info("UploadLogEventDialog", "updateProgress called: " + progress);
        // Values above 100 are clamped to 100; all other values are passed on unchanged.
        if (progress > 100) progress = 100;
        mView.updateProgress(progress);
    }

    /**
     * 通知日志收集结果
     * 
     * @param isSuccess 收集日志是否成功
     * @param errCode   错误码
     * @param errMsg    错误信息
     */
    public void notifyUploadResult(boolean isSuccess, int errCode, String errMsg) {
        if (isSuccess) {
            SFLogN.info("UploadLogEventDialog", "notifyUploadResult called, result is successs");
            mView.showSuccess();
        } else {
            SFLogN.warn2("UploadLogEventDialog", "notifyUploadResult called, result is failed",
                "errCode: " + errCode + "errMsg: " + errMsg);
            // On failure, the view shows the error message and offers a retry only when
            // isRetryable returns true.
            boolean isRetry = isRetryable(errCode);
            mView.showFailed(isRetry, errMsg);
        }
    }

    /**
     * A retry is offered for every failure code except these three collect-log codes: task
     * complete, re-upload disabled and task not existing.
     */
    private boolean isRetryable(int errCode) {
        return errCode != SFErrorCode.SF_ERROR_COLLECT_LOG_TASK_COMPLETE.value()
            && errCode != SFErrorCode.SF_ERROR_COLLECT_LOG_REUPLOAD_DISABLED.value()
            && errCode != SFErrorCode.SF_ERROR_COLLECT_LOG_TASK_NOT_EXIST.value();
    }

    private void fixWindow(Context context) {
        Window windowModify = getWindow();
        if (windowModify != null) {
            // The window sits at the top of the screen, with 16dp decor padding on the top and
            // both sides and none at the bottom.
            windowModify.setGravity(Gravity.TOP);
            windowModify.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            windowModify.getDecorView().setPadding(UIHelper.dp2px(context, 16), UIHelper.dp2px(context, 16),
                UIHelper.dp2px(context, 16), 0);
            windowModify.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

            // A light 0.13 dim is applied behind the window. With FLAG_NOT_FOCUSABLE set next, key
            // input goes to the window behind the dialog.
            windowModify.setDimAmount(0.13F);
            // FLAG_NOT_FOCUSABLE: the window does not take input focus and key events go to the
            // window behind it.
            windowModify.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(windowModify.getAttributes());
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // The width is capped at 512dp only when the screen is wider than 512dp plus 16dp of
            // padding on each side, which is 544dp in total. Narrower screens keep the
            // MATCH_PARENT width set above.
            if (dm.widthPixels > (UIHelper.dp2px(context, 512) + UIHelper.dp2px(context, 16) * 2)) {
                lp.width = UIHelper.dp2px(context, 512);
                windowModify.setAttributes(lp);
            }
        }
    }

    /**
     * 重新设置弹窗的窗口属性与宽度
     *
     * @param dialog  弹窗
     * @param context 上下文
     */
    public static void fixDialogWidth(UploadLogProgressDialog dialog, Context context) {
        // Calls the private fixWindow of the given dialog, so every window setting is applied
        // again, not only the width.
        dialog.fixWindow(context);
    }

    /**
     * Each callback receives the progress dialog, so an implementation can dismiss it, hide it or
     * start a retry.
     */
    public interface Listener {

        void onRunBackground(DialogInterface dialog);

        void onRetry(DialogInterface dialog);

        void onClose(DialogInterface dialog);
    }
}
