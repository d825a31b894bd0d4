package com.garsadex.sdk.uploadlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.SFSecuritySDKWrapper;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.sso.common.UiResources;
import com.garsadex.sdk.uploadlog.dialog.LogDialogView;
import com.garsadex.sdk.uploadlog.ui.UploadLogEventDialog;
import com.garsadex.sdk.uploadlog.ui.UploadLogProgressDialog;
import com.garsadex.sdk.uploadlog.ui.UploadLogProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import mirario.NumberInputActivity;

@RunWith(RobolectricTestRunner.class)
public class UploadLogManagerTest {
    private final UploadLogManager manager = UploadLogManager.getInstance();
    private final SFSecuritySDKWrapper sdk = SFSecuritySDKWrapper.getInstance();
    private SFSecuritySDK gateway;
    private Activity top;

    @Before
    public void loadSdk() {
        Application app = RuntimeEnvironment.getApplication();
        SFSecuritySDK.loadSDK(app, SFSDKMode.MODE_DEFAULT, 0, null);
        sdk.initSDK(app, SFSDKMode.MODE_DEFAULT, 0, null);
        gateway = SFSecuritySDKFactory.getInstance().getSecuritySDK();
        // The manager and the wrapper are singletons, so state left by an earlier test is reset
        // before each one.
        manager.notifyLogout();
        manager.mDisallowShowDialogActivities.clear();
        // Dialogs are expected on the topmost activity, and this one is top until a test starts
        // another.
        top = Robolectric.buildActivity(NumberInputActivity.class).setup().get();
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static LogDialogView logView(Dialog dialog) {
        return (LogDialogView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String request() {
        String task = gateway.requestUploadLog("日志上传请求", "请上传日志");
        idle(0);
        return task;
    }

    private UploadLogProgressView allow() {
        ((UploadLogEventDialog) latest()).mView.mAllowButton.performClick();
        // One second is enough for the prompt to be replaced by the progress dialog returned
        // below.
        idle(1000);
        return ((UploadLogProgressDialog) latest()).mView;
    }

    private void login(String user) {
        // The user name decides how the upload ends in these tests. heidi fails with retry
        // offered, ivan fails with a final code, and grace's task later needs no processing.
        sdk.startPasswordAuth("https://127.0.0.1", user, user + "123");
        idle(0);
    }

    @Test
    public void requestShowsPromptOnTopActivity() {
        request();
        UploadLogEventDialog prompt = (UploadLogEventDialog) latest();
        assertTrue(prompt.isShowing());
        assertSame(top, prompt.mContext);
        assertEquals(UiResources.Strings.allow, prompt.mView.mAllowButton.getText().toString());
        assertTrue(prompt.mView.mImageView.getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void allowShowsProgressThatFillsThenSuccessClosingAfterFiveSeconds() {
        request();
        ((UploadLogEventDialog) latest()).mView.mAllowButton.performClick();
        // After 200 ms the bar is strictly between 0 and 100. By 3200 ms it is full, and the
        // success card closes itself 5 s later.
        idle(200);
        UploadLogProgressDialog card = (UploadLogProgressDialog) latest();
        int first = card.mView.progressBar.getProgress();
        assertTrue(first > 0 && first < 100);
        assertEquals(first + "%", card.mView.progressPercent.getText().toString());
        idle(3000);
        assertEquals(100, manager.mProgress);
        assertEquals(UiResources.Strings.logUploadSucceeded, card.mView.title.getText().toString());
        assertEquals(View.VISIBLE, card.mView.close.getVisibility());
        idle(5000);
        assertFalse(card.isShowing());
        assertEquals(UploadLogManager.UploadState.UploadStateNone, manager.mUploadState);
    }

    @Test
    public void progressOfAnEmptyPackCountsAsAllSent() {
        String task = request();
        // Puts the manager in the progress state without answering the prompt.
        manager.mUploadState = UploadLogManager.UploadState.UploadStateShowProgress;
        // With both counts zero the progress must read 100 rather than stay at zero or divide by
        // zero.
        manager.onUploadLogProgress(task, 0, 0);
        idle(0);
        assertEquals(100, manager.mProgress);
    }

    @Test
    public void failureOffersRetryUnlessTheCodeIsFinal() {
        login("heidi");
        UploadLogProgressView card = allow();
        assertEquals(UiResources.Strings.logUploadFailed, card.title.getText().toString());
        assertEquals(View.VISIBLE, card.retry.getVisibility());
        card.retry.performClick();
        idle(1000);
        assertNotSame(card, ((UploadLogProgressDialog) latest()).mView);
        sdk.logout();
        login("ivan");
        assertEquals(View.GONE, allow().retry.getVisibility());
        sdk.logout();
    }

    @Test
    public void theThreeFinalCodesHideRetry() {
        UploadLogProgressDialog dialog = new UploadLogProgressDialog(top, manager);
        for (SFErrorCode code : new SFErrorCode[]{SFErrorCode.SF_ERROR_COLLECT_LOG_TASK_COMPLETE,
                SFErrorCode.SF_ERROR_COLLECT_LOG_REUPLOAD_DISABLED, SFErrorCode.SF_ERROR_COLLECT_LOG_TASK_NOT_EXIST}) {
            // Each round first sets a retryable failure so the retry button is visible again
            // before the final code hides it.
            dialog.notifyUploadResult(false, SFErrorCode.SF_ERROR_NOT_ONLINE.value(), "");
            assertEquals(View.VISIBLE, dialog.mView.retry.getVisibility());
            dialog.notifyUploadResult(false, code.value(), "x");
            assertEquals(View.GONE, dialog.mView.retry.getVisibility());
        }
    }

    @Test
    public void cancelAsksConfirmationAndRefusingTellsTheGateway() {
        String task = request();
        ((UploadLogEventDialog) latest()).mView.mCancelButton.performClick();
        idle(0);
        Dialog confirm = latest();
        assertEquals(UiResources.Strings.tip, logView(confirm).titleView.getText().toString());
        // The task stays pending while the confirmation is open; only refusing it tells the
        // gateway.
        assertTrue(gateway.needProcess(task));
        logView(confirm).negativeButton.performClick();
        idle(0);
        assertFalse(confirm.isShowing());
        assertFalse(gateway.needProcess(task));
        assertEquals(UploadLogManager.UploadState.UploadStateNone, manager.mUploadState);
    }

    @Test
    public void runInBackgroundHidesCardAndALaterRequestToasts() {
        request();
        ((UploadLogEventDialog) latest()).mView.mAllowButton.performClick();
        idle(200);
        UploadLogProgressDialog card = (UploadLogProgressDialog) latest();
        card.mView.runOnBackGround.performClick();
        idle(0);
        assertFalse(card.isShowing());
        request();
        assertEquals(UiResources.Strings.uploadingInBackground, ShadowToast.getTextOfLatestToast());
        // The second request only toasts: no new dialog appears and the hidden card stays the
        // latest.
        assertSame(card, latest());
    }

    @Test
    public void taskNeedingNoProcessingShowsNoNeedDialog() {
        login("grace");
        allow();
        // 8 s lets grace's upload finish and its success card close, so logging in again finds a
        // task that needs no processing.
        idle(8000);
        sdk.logout();
        login("grace");
        Dialog noNeed = latest();
        assertEquals(UiResources.Strings.logTaskExpired, logView(noNeed).messageView.getText().toString());
        logView(noNeed).positiveButton.performClick();
        assertFalse(noNeed.isShowing());
        sdk.logout();
    }

    @Test
    public void logoutClosesEveryDialog() {
        request();
        ((UploadLogEventDialog) latest()).mView.mCancelButton.performClick();
        idle(0);
        Dialog confirm = latest();
        // Logout must close the confirmation as well, not only the prompt.
        sdk.logout();
        idle(0);
        assertFalse(confirm.isShowing());
        assertEquals(UploadLogManager.UploadState.UploadStateNone, manager.mUploadState);
    }

    @Test
    public void switchingActivityMovesTheDialog() {
        request();
        Dialog first = latest();
        // Starting another activity moves the open prompt onto it.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        idle(0);
        assertFalse(first.isShowing());
        assertSame(next, ((UploadLogEventDialog) latest()).mContext);
    }

    @Test
    public void disallowedActivityGetsNoDialogUntilAnotherIsOnTop() {
        manager.setDisallowShowDialogActivities(Collections.singletonList(Activity.class.getName()));
        Robolectric.buildActivity(Activity.class).setup();
        Dialog before = latest();
        request();
        // While the disallowed activity is on top, no dialog appears even after 10 s.
        idle(10000);
        assertSame(before, latest());
        Activity allowed = Robolectric.buildActivity(NumberInputActivity.class).setup().get();
        // Once an allowed activity is on top, the held prompt is shown on it within 5 s.
        idle(5000);
        assertSame(allowed, ((UploadLogEventDialog) latest()).mContext);
    }

    @Test
    public void logoutDropsADelayedPrompt() {
        manager.setDisallowShowDialogActivities(Collections.singletonList(Activity.class.getName()));
        Robolectric.buildActivity(Activity.class).setup();
        Dialog before = latest();
        request();
        // Logout before an allowed activity appears drops the held prompt for good.
        manager.notifyLogout();
        idle(0);
        Robolectric.buildActivity(NumberInputActivity.class).setup();
        idle(10000);
        assertSame(before, latest());
    }
}
