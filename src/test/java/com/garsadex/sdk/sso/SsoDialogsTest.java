package com.garsadex.sdk.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.sso.ui.ForegroundTracker;
import com.garsadex.sdk.sso.ui.dialog.ContentDialog;
import com.garsadex.sdk.sso.ui.dialog.CustomDialog;
import com.garsadex.sdk.sso.ui.dialog.MessageDialog;
import com.garsadex.sdk.sso.common.UiResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric tests of the verify-code prompt, the message and progress dialogs, and the
 * foreground tracker. results collects whatever the callbacks report.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoDialogsTest {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<Boolean> results = new ArrayList<>();

    /**
     * Types the code and presses OK. It then idles the main looper in 10 ms steps, at most 200
     * times (2 s of looper time), until the prompt is back or a result came. The yield gives the
     * checking thread a turn.
     */
    private CustomDialog submit(SSOVerifyCode verify, String code) {
        CustomDialog dialog = verify.mDialog;
        dialog.dialogView.contentView.editText.setText(code);
        dialog.dialogView.positiveButton.performClick();
        for (int i = 0; i < 200 && !verify.isShowing() && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.yield();
        }
        return dialog;
    }

    @Test
    public void verifyPromptChecksCodeAtGateway() {
        // Signing in sets up the SDK the prompt checks against, and requestVerifyCode returns the
        // code it will accept.
        String code = SsoExamples.signIn(activity).requestVerifyCode();
        SSOVerifyCode verify = new SSOVerifyCode(activity, results::add);
        verify.execute();
        CustomDialog first = verify.mDialog;
        assertEquals(UiResources.Strings.enterVerifyCode, first.dialogView.titleView.getText().toString());
        // Input is cut to four characters, so "123456" reads back as "1234".
        first.dialogView.contentView.editText.setText("123456");
        assertEquals("1234", first.getInputText());

        // Fewer than four digits gives a toast, and the prompt stays open.
        submit(verify, "12");
        assertEquals(UiResources.Strings.enterFourDigitCode, ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isShowing());

        // Picks a wrong code that can never equal the right one.
        submit(verify, code.equals("0000") ? "1111" : "0000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isShowing() && results.isEmpty());

        // The right code closes the prompt and reports true exactly once.
        CustomDialog last = submit(verify, code);
        assertFalse(last.isShowing());
        assertEquals("[true]", results.toString());
    }

    @Test
    public void unreachableGatewayPromptsAgainAndCancelReportsFailure() {
        // With no SDK registered the gateway cannot be reached. The prompt shows the failure and
        // asks again.
        SFSecuritySDKFactory.getInstance().updateSecuritySDK(null);
        SSOVerifyCode verify = new SSOVerifyCode(activity, results::add);
        verify.execute();
        submit(verify, "1234");
        assertEquals(UiResources.Strings.connectServerFailed, ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isShowing());
        // Cancelling reports false and closes the prompt.
        verify.mDialog.dialogView.negativeButton.performClick();
        assertFalse(verify.isShowing());
        assertEquals("[false]", results.toString());
    }

    @Test
    public void messageAndProgressDialogsShowTheirTexts() {
        MessageDialog dialog = new MessageDialog.Builder(activity).setTitle("title").setSubtitle(true, "sub")
                .setPositiveButton("ok", null).setNegativeButton("no", null).create();
        dialog.show();
        // The holder is static and shared by message dialogs, so it reflects the last dialog
        // built.
        assertEquals("title", MessageDialog.getHolder().titleView.getText().toString());
        assertEquals("sub", MessageDialog.getHolder().subtitleView.getText().toString());
        assertEquals("no", MessageDialog.getHolder().negativeButton.getText().toString());
        assertEquals(View.VISIBLE, MessageDialog.getHolder().divider.getVisibility());
        // once dismissed, the shared holder keeps neither its view nor the activity
        dialog.dismiss();
        assertNull(MessageDialog.getHolder());
        // Built without a subtitle or a negative button, the dialog hides those views and the
        // divider. create() alone fills the holder.
        new MessageDialog.Builder(activity).setTitle("only").setPositiveButton("ok", null).create();
        assertEquals(View.GONE, MessageDialog.getHolder().divider.getVisibility());
        assertEquals(View.GONE, MessageDialog.getHolder().negativeButton.getVisibility());
        assertEquals(View.GONE, MessageDialog.getHolder().subtitleView.getVisibility());

        ContentDialog progress = new ContentDialog(activity);
        progress.setMessage(UiResources.Strings.verifying);
        progress.show();
        assertEquals(UiResources.Strings.verifying, ((TextView) progress.contentView.messageView).getText().toString());
    }

    /**
     * Background is reported only after 2 s in pause: at 1900 ms nothing has come, at 2100 ms it
     * has.
     */
    @Test
    public void foregroundTrackerReportsBackgroundTwoSecondsAfterPause() {
        // Drops the singleton so this test's listener sees the first foreground event.
        ForegroundTracker.sInstance = null;
        ForegroundTracker.init(RuntimeEnvironment.getApplication()).addListener(new ForegroundTracker.Listener() {
            public void onBecameForeground() { results.add(true); }
            public void onBecameBackground() { results.add(false); }
        });
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("[true]", results.toString());
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals("[true]", results.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[true, false]", results.toString());
        controller.resume();
        assertEquals("[true, false, true]", results.toString());
        // A resume inside the 2 s window cancels the pending background report.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("resumed in time", "[true, false, true]", results.toString());
    }
}
