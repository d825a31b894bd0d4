/*
 * Builds a full-size layout holding one numeric EditText that is 40dp tall, centred, and drawn on
 * a grey rectangle. Long-press menus, text selection and the selection toolbar are all suppressed,
 * so the entered digits cannot be copied or shared. A positive maxCodeLength caps how many
 * characters can be typed. Callers read the input through getText.
 */
package com.garsadex.sdk.sso.ui.input;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * 数字输入框，屏蔽复制、分享与文本选择
 */
public class CodeInputView extends RelativeLayout {

    public static final String TAG = CodeInputView.class.getSimpleName();

    public EditText editText;

    public CodeInputView(Context context, int maxCodeLength) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        editText = new EditText(context);

        // The field is 40dp high, with 14dp side margins and a 10dp top margin, each converted to
        // pixels for this context's screen density.
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIHelper.dp2px(context, 40));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.leftMargin = UIHelper.dp2px(context, 14);
        layoutParams.rightMargin = UIHelper.dp2px(context, 14);
        layoutParams.topMargin = UIHelper.dp2px(context, 10);

        editText.setLayoutParams(layoutParams);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setBackgroundDrawable(UIHelper.createRectDrawable(context, Color.parseColor("#DCDDE0")));
        editText.setPadding(UIHelper.dp2px(context, 2), 0, 0, 0);

        //Don't show copy or share options in text context menu.
        editText.setLongClickable(false);
        // The menu is cleared as a second guard, in case a context menu is still built even though
        // long click is off.
        editText.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if (menu != null) {
                    menu.clear();
                }
            }
        });
        //Keep the caret active, but prevent selection
        editText.setCursorVisible(true);
        editText.setTextIsSelectable(false);
        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no cut, copy or share bar appears.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });
        // Stops the keyboard from switching to its full-screen extracted editor, so input stays in
        // this field.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // A value of zero or less applies no limit; with 6, at most six digits are accepted.
        // setFilters replaces any filters already on the field.
        if (maxCodeLength > 0) {
            InputFilter[] filters = new InputFilter[] {
                    new InputFilter.LengthFilter(maxCodeLength)
            };
            editText.setFilters(filters);
        }
        addView(editText);
    }

    /**
     * Returns the field's live Editable rather than a snapshot, so later typing shows up in it.
     */
    public Editable getText() {
        return editText.getText();
    }

}
