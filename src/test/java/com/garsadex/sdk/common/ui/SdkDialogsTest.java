package com.garsadex.sdk.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garsadex.sdk.common.ui.dialog.ConfirmDialog;
import com.garsadex.sdk.common.ui.dialog.CustomDialog;
import com.garsadex.sdk.common.ui.dialog.CustomDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkDialogsTest {

    /**
     * This list is static and never cleared. Only the alert test's Host writes to it, so its
     * expected list assumes that test alone.
     */
    static final List<String> events = new ArrayList<>();

    /**
     * The fragment reports taps, cancel and dismiss to its activity, which must implement
     * AlertDialogFragment.Callback.
     */
    public static class Host extends Activity implements AlertDialogFragment.Callback {
        public void onPositiveClick(AlertDialogFragment d) { events.add("positive"); }
        public void onNegativeClick(AlertDialogFragment d) { events.add("negative"); }
        public void onFragmentDismiss(AlertDialogFragment f) { events.add("dismiss"); }
        public void onFragmentCancel(AlertDialogFragment f) { events.add("cancel"); }
    }

    /**
     * Runs the pending show transaction now, so the dialog exists before it is returned.
     */
    private static AlertDialog show(Activity activity, Bundle args) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getFragmentManager(), "alert");
        activity.getFragmentManager().executePendingTransactions();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void alertFragmentReportsTapsCancelAndDismissToItsActivity() {
        Activity host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle args = new Bundle();
        args.putString("title_text", "提示");
        // message_id wins over message_text: the dialog shows the resource string "OK", not
        // "ignored".
        args.putInt("message_id", android.R.string.ok);
        args.putString("message_text", "ignored");
        // The key is spelled positive_TEXT. That is the key read for the positive button label, as
        // the assertion below shows.
        args.putString("positive_TEXT", "确定");
        args.putString("negative_text", "取消");
        AlertDialog dialog = show(host, args);
        assertEquals("OK", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each show creates a new fragment. A click or cancel reports its own event first, then
        // dismiss.
        show(host, args).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show(host, args).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("positive", "dismiss", "negative", "dismiss", "cancel", "dismiss"), events);

        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // An activity without the callback interface is refused when the dialog is shown, with
        // this exact message.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> show(plain, args));
        assertEquals("activity MUST implements com.garsadex.sdk.common.ui.AlertDialogFragment$Callback", e.getMessage());
    }

    @Test
    public void confirmDialogShowsItsTextsAndOneButtonHidesTheDivider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        // Only a positive button is set, so the divider and the negative button are hidden.
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder().setTitle("更新").setMessage("发现新版本")
                .setPositiveButton("好的", v -> clicks.add("positive"));
        Dialog dialog = builder.create(activity);
        dialog.show();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, "发现新版本", View.FIND_VIEWS_WITH_TEXT);
        dialog.getWindow().getDecorView().findViewsWithText(found, "好的", View.FIND_VIEWS_WITH_TEXT);
        // The first match is the message text. Its parent is the view holding the title, divider
        // and buttons.
        com.garsadex.sdk.sso.ui.widget.MessageDialogView content = (com.garsadex.sdk.sso.ui.widget.MessageDialogView) found.get(0).getParent();
        assertEquals("更新", content.titleView.getText().toString());
        assertEquals(View.GONE, content.divider.getVisibility());
        assertEquals(View.GONE, content.negativeButton.getVisibility());
        // The click runs the listener and also closes the dialog.
        found.get(1).performClick();
        assertEquals(List.of("positive"), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customDialogShowsTitleSubtitleButtonsAndCallsItsListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        CustomDialog.Builder builder = new CustomDialog.Builder(activity).setTitle("退出登录？")
                .setSubtitle(true, "退出后需重新认证").setPositiveButton("退出", (d, which) -> clicks.add(which));
        // Setting negative text makes the negative view and the divider visible.
        builder.negativeText = "取消";
        builder.negativeListener = (d, which) -> clicks.add(which);
        builder.create().show();
        CustomDialogView content = builder.content;
        assertEquals("退出登录？", content.titleView.getText().toString());
        assertEquals("退出后需重新认证", content.subtitleView.getText().toString());
        assertEquals(View.VISIBLE, content.divider.getVisibility());
        assertEquals(View.GONE, content.topView.getVisibility());
        content.positiveButton.performClick();
        content.negativeView.performClick();
        // Each listener receives the standard which value of its own button.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
        // The title changes on the dialog already shown, without building it again.
        builder.updateTitleText("再次确认");
        assertEquals("再次确认", content.titleView.getText().toString());

        // A null positive listener is accepted. With no negative text, the negative view and
        // divider stay hidden.
        CustomDialog.Builder one = new CustomDialog.Builder(activity).setTitle("t").setPositiveButton("好", null);
        one.create();
        assertEquals(View.GONE, one.content.divider.getVisibility());
        assertEquals(View.GONE, one.content.negativeView.getVisibility());
    }
}
