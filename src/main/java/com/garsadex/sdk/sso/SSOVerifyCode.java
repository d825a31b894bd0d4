/*
 * Shows a non-cancelable dialog asking for a verification code, checks its length, then verifies
 * it on a background AsyncTask while a progress dialog is shown. A failed check or request shows a
 * toast and reopens the input dialog, so the loop ends only on success or on cancel. Those two
 * outcomes reach the OnVerifyResultListener as true or false. The task holds its owner weakly and
 * skips the callback once the owner has been collected.
 */
package com.garsadex.sdk.sso;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;

public class SSOVerifyCode {
    public static final String TAG = "SSOVerifyCode";

    public final Context mContext;
    /**
     * Held weakly so this object does not keep the Activity alive; getHostActivity returns null
     * once it has been collected.
     */
    public final WeakReference<Activity> mHostActivity;
    public final OnVerifyResultListener mOnVerifyResultListener;
    public com.garsadex.sdk.sso.ui.dialog.CustomDialog mDialog;

    public SSOVerifyCode(Activity hostActivity, OnVerifyResultListener resultListener) {
        mHostActivity = new WeakReference<>(hostActivity);
        // Wraps the host in a Holo light dialog theme; every dialog and toast built here uses this
        // context rather than the Activity directly.
        mContext = new ContextDialogThemeWrapper(hostActivity, android.R.style.Theme_Holo_Light_Dialog);
        mOnVerifyResultListener = resultListener;
    }

    /**
     * With a null listener the result is dropped.
     */
    private void onVerifyResult(boolean isSuccess) {
        if (mOnVerifyResultListener != null) {
            mOnVerifyResultListener.onVerifyResult(isSuccess);
        }
    }

    public void execute() {
        com.garsadex.sdk.sso.ui.dialog.CustomDialog.Builder verifyDialog =
                new com.garsadex.sdk.sso.ui.dialog.CustomDialog.Builder(mContext)
                .setTitle(com.garsadex.sdk.sso.common.UiResources.Strings.enterVerifyCode)
                .setPositiveButton(com.garsadex.sdk.sso.common.UiResources.Strings.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String verifyCode = mDialog.getInputText();
                        mDialog.dismiss();
                        // Only the length is checked here. For example, "123" or "12345" gives a
                        // toast and a fresh dialog through execute, while "1234" goes on to
                        // VerifyTask.
                        if (verifyCode.length() != 4) {
                            Toast.makeText(mContext, com.garsadex.sdk.sso.common.UiResources.Strings.enterFourDigitCode,
                                    Toast.LENGTH_SHORT).show();
                            execute();
                            return;
                        }
                        new VerifyTask(SSOVerifyCode.this, verifyCode).execute();
                    }
                })
                .setNegativeButton(com.garsadex.sdk.sso.common.UiResources.Strings.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.dismiss();
                        onVerifyResult(false);
                    }
                }).setCancelable(false);

        // Each call replaces mDialog, so finish and isShowing act only on the most recent dialog.
        mDialog = verifyDialog.create();
        mDialog.show();
    }

    public void finish() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public Activity getHostActivity() {
        return mHostActivity.get();
    }

    public boolean isShowing() {
        return null != mDialog && mDialog.isShowing();
    }

    /**
     * Static, with a weak owner reference, so a pending task does not hold the SSOVerifyCode in
     * memory, nor the Activity through its context wrapper.
     */
    public static class VerifyTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when verification succeeds. It is otherwise set to the server's error message
         * or to the connection-failure text, and onPostExecute treats any empty value as success.
         */
        public String result;
        public WeakReference<SSOVerifyCode> ownerRef;
        public ProgressDialog progressDialog;
        public com.garsadex.sdk.sso.ui.dialog.ContentDialog fallbackDialog;
        public String input;

        public VerifyTask(SSOVerifyCode owner, String input) {
            this.ownerRef = new WeakReference<>(owner);
            this.input = input;
        }

        @Override
        public void onPreExecute() {
            SSOVerifyCode owner = ownerRef.get();
            // With the owner gone no dialog is shown, but doInBackground still runs the request.
            if (owner == null) {
                return;
            }
            // If the standard ProgressDialog fails to show, a ContentDialog is shown instead.
            // Only one of the two is ever left non-null.
            try {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(owner.mContext);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setTitle("");
                    progressDialog.setMessage(com.garsadex.sdk.sso.common.UiResources.Strings.verifying);
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            } catch (Exception e) {
                SFLogN.error2(TAG, "show ProgressDialog error. will show NoTitleProgressDialog.", "");
                progressDialog = null;
                if (fallbackDialog == null) {
                    fallbackDialog = new com.garsadex.sdk.sso.ui.dialog.ContentDialog(owner.mContext);
                    fallbackDialog.setCancelable(false);
                    fallbackDialog.setMessage(com.garsadex.sdk.sso.common.UiResources.Strings.verifying);
                }
                fallbackDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                VerifyCodeRequest verifyCode = new VerifyCodeRequest("",
                        input);
                // A true result from verify() leaves result untouched; any exception, including
                // one from building the request, is reported as a connection failure.
                if (!verifyCode.verify()) {
                    result = verifyCode.getErrorMessage();
                }
            } catch (Exception e) {
                SFLogN.error(TAG, "connect server fail", e);
                result = com.garsadex.sdk.sso.common.UiResources.Strings.connectServerFailed;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void resVoid) {
            // Both dialogs are dismissed before the owner check, so a shown dialog closes even if
            // the owner was collected.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (fallbackDialog != null) {
                fallbackDialog.dismiss();
            }
            SSOVerifyCode owner = ownerRef.get();
            if (owner == null) {
                return;
            }

            // Success calls back with true; a failure shows the message in a long toast and
            // reopens the code dialog instead of reporting false.
            if (TextUtils.isEmpty(result)) {
                owner.onVerifyResult(true);
            } else {
                Toast.makeText(owner.mContext, result, Toast.LENGTH_LONG).show();
                owner.execute();
            }
        }
    }

    public interface OnVerifyResultListener {
        /**
         * 验证码验证结果回调
         *
         * @param isSuccess 是否验证成功
         */
        void onVerifyResult(boolean isSuccess);
    }
}
