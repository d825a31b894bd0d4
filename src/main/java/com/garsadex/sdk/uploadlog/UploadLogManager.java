/*
 * Drives the prompt-and-upload flow for a log-upload request from the security SDK, showing it on
 * the app's foreground activity. SDK callbacks for the request, progress, success and failure are
 * posted to the main looper. There, mUploadState decides whether to drop the request, show a
 * toast, show an expired-task notice or ask the user, and the user's choices call back into the
 * SDK to upload or refuse. The state, current task code, title, message, progress and last error
 * are kept, so that when another activity starts the visible dialog is dismissed and rebuilt on
 * the new top activity. init must run first to load UI resources and register this singleton with
 * the lifecycle monitor and with whichever SDK isInjectSDK selects.
 */
package com.garsadex.sdk.uploadlog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.SFSecuritySDKWrapper;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFUploadLogListener;
import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.lifecyclemonitor.SFBaseActivityLifeCycleCallbacks;
import com.garsadex.sdk.sso.common.UiResources;
import com.garsadex.sdk.uploadlog.dialog.LogDialog;
import com.garsadex.sdk.uploadlog.ui.UploadLogEventDialog;
import com.garsadex.sdk.uploadlog.ui.UploadLogProgressDialog;
import com.garsadex.sdk.utils.SFLogN;

import java.util.ArrayList;
import java.util.List;

public class UploadLogManager implements UploadLogProgressDialog.Listener, UploadLogEventDialog.Listener, SFLogoutListener, SFUploadLogListener, SFBaseActivityLifeCycleCallbacks
{
    public static final String TAG = "UploadLogManager";
    /**
     * Task code of the request being prompted or uploaded, set in showUploadLogDialog.
     * onUploadLogProgress reads it on its calling thread before posting, which is why it and the
     * other callback-filled fields are volatile.
     */
    public volatile String mCurrentRandCode;
    /**
     * Title and message of the last prompt, kept so restoreActivityIfNeed can rebuild it;
     * showNoNeedProcessDialog also stores its notice text in mMsg.
     */
    public volatile String mTitle;
    public volatile String mMsg;
    /**
     * Last percentage from onUploadLogProgress, from 0 to 100, reapplied when the progress dialog
     * is rebuilt.
     */
    public volatile int mProgress = 0;
    /**
     * Gates both new requests in handleUploadLogEventOnMainThread and which dialog
     * restoreActivityIfNeed rebuilds.
     */
    public UploadState mUploadState = UploadState.UploadStateNone;
    public UploadLogEventDialog mUploadLogDialog;
    public Dialog mSecondaryConfirmDialog;
    public Dialog mNoNeedProcessDialog;
    public UploadLogProgressDialog mUploadProgressDialog;
    public Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Activity that last hosted a dialog; the lifecycle callbacks compare against it to detect a
     * switch to another activity or its destruction.
     */
    public Activity mTopActivity;
    /**
     * Code and message of the last upload failure, replayed into a rebuilt failure dialog.
     */
    public volatile int mErrCode;
    public volatile String mErrorMsg;
    /**
     * Fully qualified class names on which no prompt may open; the list only grows, see
     * setDisallowShowDialogActivities.
     */
    public List<String> mDisallowShowDialogActivities = new ArrayList<>();

    /**
     * The holder class is initialised on first call, so the single instance is created lazily and
     * once, by the JVM class-initialisation rules.
     */
    public static UploadLogManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The Show states mean a dialog is on screen or due to be rebuilt; each value equals its
     * declaration order.
     */
    public enum UploadState {
        UploadStateNone(0),
        UploadStateShowUploadDialog(1),
        UploadStateShowConfirmDialog(2),
        UploadStateShowProgress(3),
        UploadStateShowNoNeedProcess(4),
        UploadStateShowSuccessResult(5),
        UploadStateShowFailedResult(6),
        UploadStateRunbackground(7),
        UploadStateDelayShowUploadDialog(8) // 应用切入后台或临时不显示Dialog的状态下，不处理上传log消息并延时继续
        ;
        public int value = 0;
        UploadState(int value) {
            this.value = value;
        }
    }

    /**
     * Must run before events arrive. The upload listener goes to the SDK chosen by isInjectSDK;
     * the logout listener is registered only on the wrapper path, and notifyLogout stays public
     * for direct calls.
     */
    public void init() {
        SFLogN.info(TAG, "UploadLogManager init called");
        UiResources.load();
        Foreground.get().addProxyListener(this);
        if (isInjectSDK()) {
            SFSecuritySDKFactory.getInstance().getSecuritySDK().setUploadLogListener(getInstance());
        } else {
            SFSecuritySDKWrapper.getInstance().setUploadLogListener(getInstance());
            SFSecuritySDKWrapper.getInstance().registerLogoutListener(this);
        }
    }

    public static final class InstanceHolder {
        public static final UploadLogManager INSTANCE = new UploadLogManager();

        public static UploadLogManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Returns false for null and true for an empty list; otherwise it returns false only when an
     * entry equals the activity's runtime class name exactly, so subclasses and simple names do
     * not match.
     */
    private boolean isAllowShowDialogOnActivity(Activity topActivity) {
        if (topActivity == null) {
            return false;
        }
        SFLogN.info(TAG, "isAllowShowDialogOnActivity: " + topActivity.getClass().getName());
        if (mDisallowShowDialogActivities == null || mDisallowShowDialogActivities.isEmpty()) {
            return true;
        }
        for (String activityName : mDisallowShowDialogActivities) {
            if (TextUtils.equals(activityName, topActivity.getClass().getName())) {
                SFLogN.info(TAG, "DisAllowShowDialogOnActivity: " + topActivity);
                return false;
            }
        }
        return true;
    }



    /**
     * Can be called from any thread; it hops to the main looper because dialogs must be built
     * there, and this keeps state changes in one order.
     */
    public void handleUploadLogEvent(final String randCode, final String title, final String content,
                                     final String packageName) {
        mMainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        handleUploadLogEventOnMainThread(randCode, title, content, packageName);
                    }
                }
        );
    }

    /**
     * While a prompt, confirmation, expired notice, upload or delayed prompt is pending, the new
     * request is dropped, not queued. During a background upload only a toast appears. In None or
     * a finished result state, the SDK decides whether the task is still live: an expired task
     * gets a notice, a live one gets the prompt.
     */
    private void handleUploadLogEventOnMainThread(String randCode, String title, String content, String packageName) {
        if (mUploadState == UploadState.UploadStateShowUploadDialog
                || mUploadState == UploadState.UploadStateShowConfirmDialog
                || mUploadState == UploadState.UploadStateShowNoNeedProcess
                || mUploadState == UploadState.UploadStateShowProgress
                || mUploadState == UploadState.UploadStateDelayShowUploadDialog) {
            SFLogN.info(TAG, "is in state: " + mUploadState + ", ignore new event");
            return;
        } else if (mUploadState == UploadState.UploadStateRunbackground) {
            SFLogN.info(TAG, "is UploadStateRunbackground state, show no need handle dialog");
            showNoNeedProcessToast(UiResources.Strings.uploadingInBackground);
            return;
        } else if (!needProcessTask(randCode)) {
            SFLogN.info(TAG, "is in state: " + mUploadState + ", but task: " + randCode + " is no need process, show no need handle dialog");
            showNoNeedProcessDialog(UiResources.Strings.logTaskExpired);
        } else {
            SFLogN.info(TAG, "is in state: " + mUploadState + ", task: " + randCode + " need process, show upload dialog");
            showUploadLogDialog(randCode, title, content);
        }
    }

    /**
     * Asks whichever SDK isInjectSDK selects whether randCode still needs handling.
     */
    private boolean needProcessTask(String randCode) {
        return isInjectSDK() ? SFSecuritySDKFactory.getInstance().getSecuritySDK().needProcess(randCode)
                : SFSecuritySDKWrapper.getInstance().needProcess(randCode);
    }

    @Override
    public void onUploadLog(String randCode, String title, String content, String packageName) {
        SFLogN.info(TAG, "onUploadLog"
                + ", title: " + title
                + ", content: " + content
                + ", randCode: " + randCode
                + ", packageName: " + packageName);
        handleUploadLogEvent(randCode, title, content, packageName);
    }

    /**
     * Needs a top activity that passes isAllowShowDialogOnActivity. Otherwise it enters
     * DelayShowUploadDialog, which blocks new requests, and reposts itself every
     * DELAY_TO_SHOW_DIALOG_TIME_MS (5000 ms) until one does or notifyLogout clears the handler.
     */
    private void showUploadLogDialog(final String randCode, final String title, final String msg) {
        Activity topActivity = Foreground.get().getTopActivity();
        SFLogN.info(TAG, "showUploadLogDialog called: " + topActivity);
        if (topActivity == null) {
            mUploadState = UploadState.UploadStateDelayShowUploadDialog;
            SFLogN.info(TAG, "topActivity is null, delay to handle it");
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUploadLogDialog(randCode, title, msg);
                }
            }, DELAY_TO_SHOW_DIALOG_TIME_MS);
            return;
        }
        if (!isAllowShowDialogOnActivity(topActivity)) {
            mUploadState = UploadState.UploadStateDelayShowUploadDialog;
            SFLogN.info(TAG, "topActivity not allow show Dialog, delay to handle it");
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUploadLogDialog(randCode, title, msg);
                }
            }, DELAY_TO_SHOW_DIALOG_TIME_MS);
            return;
        }
        // A prompt already on screen wins; state and fields keep the earlier request.
        if (isShowing(mUploadLogDialog)) {
            SFLogN.warn2(TAG,"showUploadLogDialog ignored",
                    "mUploadLogDialog is showing now");
            return;
        }
        // A leftover progress or result dialog from an earlier task is closed so it cannot sit
        // under the new prompt.
        if (isShowing(mUploadProgressDialog)) {
            dismissDialog(mUploadProgressDialog);
            SFLogN.warn2(TAG,"dismiss mProcessDialog before show mUploadLogDialog",
                    "mProcessDialog is showing now");
        }
        // Fields are recorded before show so restoreActivityIfNeed can rebuild this same prompt.
        mUploadState = UploadState.UploadStateShowUploadDialog;
        mTopActivity = topActivity;
        mCurrentRandCode = randCode;
        mTitle = title;
        mMsg = msg;
        mUploadLogDialog = new UploadLogEventDialog(topActivity, title, msg, getInstance());
        mUploadLogDialog.show();
    }

    private boolean isInjectSDK() {
        SFSecuritySDK sdk = SFSecuritySDKFactory.getInstance().getSecuritySDK();
        if (sdk == null) {
            return false;
        }
        // Bit 0x8000 of the SDK flags selects the SDK from SFSecuritySDKFactory; otherwise calls
        // go to SFSecuritySDKWrapper.getInstance(). A missing SDK counts as not set.
        if ((sdk.getFlags() & 0x8000) == 0) {
            return false;
        }
        SFLogN.info(TAG, "is InjectSDK");
        return true;
    }

    /**
     * Closing the prompt returns to None without telling the SDK, unlike the refuse button of the
     * confirmation dialog.
     */
    @Override
    public void onClose(DialogInterface dialog) {
        SFLogN.info(TAG, "onClose called");
        dialog.dismiss();
        mUploadState = UploadState.UploadStateNone;
    }

    @Override
    public void onAllowShare(DialogInterface dlg) {
        SFLogN.info(TAG, "onAllowShare called");
        if (dlg != null) {
            dlg.dismiss();
        }
        startUploadLog(dlg);
    }

    /**
     * Declining first asks for confirmation; only that dialog's refuse button reports a refusal to
     * the SDK.
     */
    @Override
    public void onCancelShare(DialogInterface dlg) {
        if (dlg != null) {
            dlg.dismiss();
        }
        showSecondaryConfirmDialog();
    }

    /**
     * Requires a task code set by showUploadLogDialog; with none it returns and leaves the state
     * unchanged. The state becomes ShowProgress before the dialog appears, so progress callbacks
     * are accepted from then on.
     */
    private void startUploadLog(DialogInterface dlg) {
        SFLogN.info(TAG, "startUploadLog called");
        if (TextUtils.isEmpty(mCurrentRandCode)) {
            SFLogN.warn2(TAG, "startUploadLog ignored", "mCurrentRandCode is empty");
            return;
        }
        dlg.dismiss();
        mUploadState = UploadState.UploadStateShowProgress;
        // A progress dialog still on screen, such as one showing a failure when retrying, is
        // closed first; otherwise showProcessDialogIfNeed would return early and keep that old
        // dialog.
        dismissDialog(mUploadProgressDialog);
        showProcessDialogIfNeed();
        if (isInjectSDK()) {
            SFSecuritySDKFactory.getInstance().getSecuritySDK().uploadLog(mCurrentRandCode);
        } else {
            SFSecuritySDKWrapper.getInstance().uploadLog(mCurrentRandCode);
        }
    }

    @Override
    public void onRetry(DialogInterface dlg) {
        SFLogN.info(TAG, "onRetry called");
        // A retry restarts the upload with the same mCurrentRandCode.
        startUploadLog(dlg);
    }

    @Override
    public void onRunBackground(DialogInterface dlg) {
        SFLogN.info(TAG, "onRunBackground called");
        // Hides the dialog while the upload goes on. In this state new requests get only a toast
        // and restoreActivityIfNeed rebuilds nothing, but a later success or failure callback
        // shows a result dialog again.
        dlg.dismiss();
        mUploadState = UploadState.UploadStateRunbackground;
    }

    @Override
    public void onUploadLogStart(String content) {
        // Only logs; the progress dialog is already shown by startUploadLog.
        SFLogN.info(TAG, "onUploadLogStart called, content: " + content);
    }

    @Override
    public void onUploadLogFail(final String randCode, final int code, final String message) {
        // randCode is only logged, so the posted code sets ShowFailedResult whatever the current
        // state or task.
        SFLogN.info(TAG, "onUploadLogFail"
                + ", code: " + code
                + ", message: " + message
                + ", randCode: " + randCode
        );
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mUploadState = UploadState.UploadStateShowFailedResult;
                // With no activity on top no dialog is made; the kept error is shown once
                // restoreActivityIfNeed rebuilds the dialog.
                showProcessDialogIfNeed();
                // Kept for restoreActivityIfNeed, which replays them into a rebuilt dialog.
                mErrCode = code;
                mErrorMsg = message;
                if (mUploadProgressDialog != null) {
                    mUploadProgressDialog.notifyUploadResult(false, code, message);
                }
            }
        });
    }

    @Override
    public void onUploadLogSuccess(String randCode) {
        // As with failure, randCode is only logged. The dialog is shown before the state changes,
        // so the result lands on a visible dialog when a top activity exists.
        SFLogN.info(TAG, "onUploadLogSuccess called, randCode: " + randCode);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                showProcessDialogIfNeed();
                mUploadState = UploadState.UploadStateShowSuccessResult;
                if (mUploadProgressDialog != null) {
                    mUploadProgressDialog.notifyUploadResult(true, 0, "");
                }
                // The success result stays visible for UPLOAD_SUCCESS_RESULT_DIALOG_KEEP_TIME_MS,
                // then the manager goes back to None and accepts new events; a flow that started
                // meanwhile keeps its dialogs and state.
                final UploadLogProgressDialog resultDialog = mUploadProgressDialog;
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog(resultDialog);
                        if (mUploadState == UploadState.UploadStateShowSuccessResult) {
                            mUploadState = UploadState.UploadStateNone;
                        }
                    }
                }, UPLOAD_SUCCESS_RESULT_DIALOG_KEEP_TIME_MS);
            }
        });
    }

    @Override
    public void onUploadLogProgress(String randCode, final int currentSize, final int totalSize) {
        // Events for another task are dropped on the calling thread before posting. On the main
        // thread they are also dropped unless the state is still ShowProgress, so updates after a
        // result or a switch to background do not reopen the dialog.
        SFLogN.debug(TAG, "onUploadLogProgress"
                + ", randCode: " + randCode
                + ", totalSize: " + totalSize
                + ", uploadSize: " + currentSize);
        if (!TextUtils.equals(mCurrentRandCode, randCode)) {
            SFLogN.warn2(TAG, "onUploadLogProgress event ignored",
                    "progress randCode: " + randCode + ", not equral current task randCode: " + mCurrentRandCode);
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUploadState != UploadState.UploadStateShowProgress) {
                    SFLogN.debug(TAG, "state: " + mUploadState + ", not UploadStateShowProgress, ignore progress update event");
                    return;
                }
                // Widened to long before multiplying so large byte counts cannot overflow int.
                // Example: 3,000,000 of 4,000,000 gives 300,000,000 / 4,000,000 = 75. A totalSize
                // of 0, an empty pack, counts as all sent.
                int progress = totalSize == 0 ? 100 : (int) (currentSize * 100L / totalSize);
                // Rebuilds the dialog if it was closed, for example when its activity was
                // destroyed.
                showProcessDialogIfNeed();
                mProgress = progress;
                SFLogN.info(TAG, "updateProgress: " + progress);
                if (mUploadProgressDialog != null) {
                    mUploadProgressDialog.updateProgress(progress);
                }
            }
        });
    }

    @Override
    public void onLogout(SFLogoutType reason, SFBaseMessage data) {
        // Any logout reason ends the flow; reason and data are not examined.
        notifyLogout();
    }

    /**
     * Posted, so callbacks queued before it have already run when it clears the handler; clearing
     * also cancels the success-dialog timeout.
     */
    public void notifyLogout() {
        SFLogN.info(TAG, "onLogout called, dismiss all dialog");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A delayed prompt must not come back after logout.
                mMainHandler.removeCallbacksAndMessages(null);
                dismissAllDialog();
                mUploadState = UploadState.UploadStateNone;
            }
        });
    }

    /**
     * Without a top activity nothing is shown and mUploadState is left as it was. The refuse path
     * is then unreachable until a rebuild shows this dialog or the prompt again.
     */
    private void showSecondaryConfirmDialog() {
        Activity topActivity = Foreground.get().getTopActivity();
        if (topActivity == null) {
            SFLogN.warn2(TAG, "onCancelShare ignored", "topActivity is empty");
            return;
        }
        mTopActivity = topActivity;
        mUploadState = UploadState.UploadStateShowConfirmDialog;
        LogDialog.Builder builder = new LogDialog.Builder(topActivity);
        builder.setTitle(UiResources.Strings.tip);
        builder.setMessage(UiResources.Strings.confirmRefuseUpload);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setCancelable(false);
        // Upload goes straight to startUploadLog; mCurrentRandCode is still the task from the
        // prompt.
        builder.setPositiveButton(UiResources.Strings.upload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startUploadLog(dialog);
            }
        });
        // Refusal resets to None before notifying the selected SDK, so a later request can prompt
        // again.
        builder.setNegativeButton(UiResources.Strings.refuse, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mUploadState = UploadState.UploadStateNone;
                SFLogN.info(TAG, "refuseUploadLog: " + mCurrentRandCode);
                if (isInjectSDK()) {
                    SFSecuritySDKFactory.getInstance().getSecuritySDK().refuseUploadLog(mCurrentRandCode);
                } else {
                    SFSecuritySDKWrapper.getInstance().refuseUploadLog(mCurrentRandCode);
                }
            }
        });
        mSecondaryConfirmDialog = builder.create();
        mSecondaryConfirmDialog.show();
    }

    /**
     * Reuses a showing dialog and otherwise builds a fresh one on the current top activity.
     * Without a top activity the field keeps its previous, possibly dismissed, dialog, which is
     * why callers only null-check it and do not assume it is visible.
     */
    private void showProcessDialogIfNeed() {
        if (isShowing(mUploadProgressDialog)) {
            SFLogN.info(TAG, "mUploadProgressDialog is showing, ignore");
            return;
        }
        Activity topActivity = Foreground.get().getTopActivity();
        if (topActivity == null) {
            SFLogN.warn2(TAG,"showProcessDialogIfNeed ignored", "topActivity is empty");
            return;
        }
        mTopActivity = topActivity;
        mUploadProgressDialog = new UploadLogProgressDialog(topActivity, getInstance());
        mUploadProgressDialog.show();
    }

    /**
     * Stores msg in mMsg and sets ShowNoNeedProcess, so the notice is rebuilt on activity switches
     * until the user taps the button, which returns to None. Without a top activity nothing is
     * shown and the state is unchanged.
     */
    private void showNoNeedProcessDialog(final String msg) {
        Activity topActivity = Foreground.get().getTopActivity();
        if (topActivity == null) {
            SFLogN.warn2(TAG,"showNoNeedProcessDialog failed", "topActivity is empty");
            return;
        }
        mMsg = msg;
        mTopActivity = topActivity;
        mUploadState = UploadState.UploadStateShowNoNeedProcess;
        LogDialog.Builder builder = new LogDialog.Builder(topActivity);
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setMessageTextSize(18);
        builder.setCancelable(false);
        builder.setMessageBold(true);
        builder.setMessageColor(UiResources.Colors.titleText);
        builder.setPositiveButton(UiResources.Strings.gotIt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mUploadState = UploadState.UploadStateNone;
                dialog.dismiss();
            }
        }, UiResources.Colors.actionText);
        mNoNeedProcessDialog = builder.create();
        mNoNeedProcessDialog.show();
    }

    /**
     * Shown only when there is a top activity, and it changes no state.
     */
    private void showNoNeedProcessToast(final String msg) {
        Activity topActivity = Foreground.get().getTopActivity();
        if (topActivity == null) {
            SFLogN.warn2(TAG,"showNoNeedProcessToast failed", "topActivity is empty");
            return;
        }
        Toast.makeText(topActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null dialog, or an isShowing call that throws, counts as not showing.
     */
    private boolean isShowing(Dialog dlg) {
        try{
            if (dlg != null) {
                return dlg.isShowing();
            }
        }catch(Exception e){
            SFLogN.warn(TAG, "isShowing failed", e);
        }
        return false;
    }

    /**
     * Dismisses only a showing dialog and logs instead of throwing.
     */
    private void dismissDialog(Dialog dlg) {
        if (dlg != null && dlg.isShowing()) {
            try {
                dlg.dismiss();
            } catch (Exception e) {
                SFLogN.warn(TAG, "dismiss dialog failed", e);
            }
        }
    }

    /**
     * Closes all four dialogs without touching mUploadState, so restoreActivityIfNeed can later
     * bring back the right one.
     */
    private void dismissAllDialog() {
        dismissDialog(mUploadLogDialog);
        dismissDialog(mUploadProgressDialog);
        dismissDialog(mNoNeedProcessDialog);
        dismissDialog(mSecondaryConfirmDialog);
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SFLogN.info(TAG, "onActivityCreated: " + Foreground.get().getTopActivity());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        SFLogN.info(TAG, "onActivityStarted: " + Foreground.get().getTopActivity());
        if (mTopActivity != null && activity != mTopActivity) {
            restoreActivityIfNeed();
        }
    }

    /**
     * None, background and a delayed prompt have nothing to rebuild, or retry by themselves; a
     * success result is left to its timeout. Every other state dismisses its dialog and shows it
     * again on the current top activity with the kept title, message, progress or error. A rebuilt
     * prompt goes through showUploadLogDialog, so on a disallowed activity it falls back to the
     * delayed retry.
     */
    private void restoreActivityIfNeed() {
        if (mUploadState == UploadState.UploadStateNone
                || mUploadState == UploadState.UploadStateRunbackground
                || mUploadState == UploadState.UploadStateShowSuccessResult
        || mUploadState == UploadState.UploadStateDelayShowUploadDialog) {
            SFLogN.info(TAG, "is in state: " + mUploadState.toString());
            return;
        } else if (mUploadState == UploadState.UploadStateShowUploadDialog) {
            if (isShowing(mUploadLogDialog)) {
                SFLogN.info(TAG, "is in state: UploadStateShowUploadDialog"
                        + " and mUploadLogDialog is showing, need dismiss before restore");
                dismissDialog(mUploadLogDialog);
            }
            SFLogN.info(TAG, "restore UploadLogDialog");
            showUploadLogDialog(mCurrentRandCode, mTitle, mMsg);
        } else if (mUploadState == UploadState.UploadStateShowProgress) {
            if (isShowing(mUploadProgressDialog)) {
                SFLogN.info(TAG, "is in state: UploadStateShowProgress"
                        + " and mUploadProgressDialog is showing, need dismiss before restore");
                dismissDialog(mUploadProgressDialog);
            }
            SFLogN.info(TAG, "restore UploadProgressDialog, Progress: " + mProgress);
            showProcessDialogIfNeed();
            if (mUploadProgressDialog != null) {
                mUploadProgressDialog.updateProgress(mProgress);
            }
        } else if (mUploadState == UploadState.UploadStateShowConfirmDialog) {
            if (isShowing(mSecondaryConfirmDialog)) {
                SFLogN.info(TAG, "is in state: UploadStateShowConfirmDialog"
                        + " and mSecondaryConfirmDialog is showing, need dismiss before restore");
                dismissDialog(mSecondaryConfirmDialog);
            }
            SFLogN.info(TAG, "restore ConfirmDialog");
            showSecondaryConfirmDialog();
        } else if (mUploadState == UploadState.UploadStateShowNoNeedProcess) {
            if (isShowing(mNoNeedProcessDialog)) {
                SFLogN.info(TAG, "is in state: UploadStateShowNoNeedProcess"
                        + " and mNoNeedProcessDialog is showing, need dismiss before restore");
                dismissDialog(mNoNeedProcessDialog);
            }
            SFLogN.info(TAG, "restore NoNeedProcessDialog");
            showNoNeedProcessDialog(mMsg);
        } else if (mUploadState == UploadState.UploadStateShowFailedResult) {
            if (isShowing(mUploadProgressDialog)) {
                SFLogN.info(TAG, "is in state: UploadStateShowFailedResult"
                        + " and mUploadProgressDialog is showing, need dismiss before restore");
                dismissDialog(mUploadProgressDialog);
            }
            SFLogN.info(TAG, "restore FailedResultDialog");
            showProcessDialogIfNeed();
            if (mUploadProgressDialog != null) {
                mUploadProgressDialog.notifyUploadResult(false, mErrCode, mErrorMsg);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        SFLogN.info(TAG, "onActivityDestory: " + activity + "topActivity: " + mTopActivity);
        if (activity == mTopActivity) {
            dismissAllDialog();
        }
    }

    //添加不允许弹框的Activity列表。可以通过此接口设置类似动画Activity不显示弹框，弹框显示过程中切入不允许弹框的Activity，弹框会隐藏，回到允许弹框的Activity会继续弹框
  public void setDisallowShowDialogActivities(List<String> activities) {
        // Appends to the list: null is rejected, duplicates are kept and no call removes entries.
        // The list is consulted only when a prompt is next shown or rebuilt through
        // showUploadLogDialog.
        if (activities == null) {
            SFLogN.warn2(TAG, "setDisallowShowDialogActivities failed", "invalid activities");
            return;
        }
      SFLogN.info(TAG, "setDisallowShowDialogActivities: " + activities);
      mDisallowShowDialogActivities.addAll(activities);
  }

    /**
     * How long a success result stays visible, 5000 ms. It is read each time a delay is posted, so
     * a changed value applies only to later posts.
     */
    public int UPLOAD_SUCCESS_RESULT_DIALOG_KEEP_TIME_MS = 5 * 1000;
    /**
     * Retry interval, 5000 ms, for a prompt waiting for an allowed top activity.
     */
    public int DELAY_TO_SHOW_DIALOG_TIME_MS = 5 * 1000;
}
