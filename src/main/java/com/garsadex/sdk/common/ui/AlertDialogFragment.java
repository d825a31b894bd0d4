/*
 * Shows a platform AlertDialog whose title, message and two optional buttons come from the
 * fragment's argument Bundle, and sends every click, dismissal and cancellation to the hosting
 * activity. onAttach stores the activity as the Callback before onCreateDialog builds the dialog,
 * so the button listeners and the dismiss and cancel hooks all report through that one stored
 * reference. For each text slot a non-zero resource id key wins over its string key, and a slot
 * with neither is left out of the dialog.
 */
package com.garsadex.sdk.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class AlertDialogFragment extends DialogFragment {

    public interface Callback {

        void onPositiveClick(AlertDialogFragment dialog);

        void onNegativeClick(AlertDialogFragment dialog);

        void onFragmentDismiss(AlertDialogFragment fragment);

        void onFragmentCancel(AlertDialogFragment fragment);
    }

    /**
     * Set only in onAttach; onDismiss and onCancel call it without a null check, so the fragment
     * must be attached before those run.
     */
    public Callback listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that does not implement Callback fails at once with
        // IllegalArgumentException, before any dialog is built.
        if (activity instanceof Callback) {
            listener = (Callback) activity;
        } else {
            throw new IllegalArgumentException("activity MUST implements " + Callback.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is created; missing int keys read as 0 and
        // missing string keys as null, which the branches below treat as absent.
        Bundle bundle = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        int title_id = bundle.getInt("title_id");
        String title_text = bundle.getString("title_text");
        int message_id = bundle.getInt("message_id");
        String message_text = bundle.getString("message_text");
        // dialog positive
        int positive_id = bundle.getInt("positive_id");
        String positive_TEXT = bundle.getString("positive_TEXT");
        // dialog negative
        int negative_id = bundle.getInt("negative_id");
        String negative_text = bundle.getString("negative_text");
        // Stays cancelable when the key is absent.
        setCancelable(bundle.getBoolean("cancelable", true));
        // Example: title_id set to a string resource and title_text "Hi" shows the resource text;
        // title_id 0 with title_text "Hi" shows "Hi"; both absent shows no title.
        if (title_id != 0) {
            builder.setTitle(title_id);
        } else if (title_text != null) {
            builder.setTitle(title_text);
        }

        if (message_id != 0) {
            builder.setMessage(message_id);
        } else if (message_text != null) {
            builder.setMessage(message_text);
        }
        if (positive_id != 0) {
            builder.setPositiveButton(positive_id, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getListener(AlertDialogFragment.this).onPositiveClick(AlertDialogFragment.this);
                }
            });
        } else if (positive_TEXT != null) {
            builder.setPositiveButton(positive_TEXT, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getListener(AlertDialogFragment.this).onPositiveClick(AlertDialogFragment.this);
                }
            });
        }
        if (negative_id != 0) {
            builder.setNegativeButton(negative_id, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getListener(AlertDialogFragment.this).onNegativeClick(AlertDialogFragment.this);
                }
            });
        } else if (negative_text != null) {
            builder.setNegativeButton(negative_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getListener(AlertDialogFragment.this).onNegativeClick(AlertDialogFragment.this);
                }
            });
        }

        return builder.create();
    }

    public static Callback getListener(AlertDialogFragment fragment) {
        return fragment.listener;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onFragmentDismiss(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onFragmentCancel(this);
    }
}
