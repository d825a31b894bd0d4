/*
 * Turns a grid of on-screen keys into key presses for one listener. setupListeners walks the rows
 * of the keyboard layout and wires each TextView key to dispatchKey, which sends the key's text to
 * the listener's onKeyClick. The delete button instead calls deleteLast on the listener owner's
 * inputView. Both paths do nothing until setNumberKeyboardListener has supplied a listener, and
 * that listener must be a KeyboardInputHandler or the casts throw ClassCastException.
 */
package com.drarara.virtualcard.widget;

import app.base.ui.widget.BaseLayoutWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarara.virtualcard.R;

import mirario.KeyboardInputHandler;

public class NumberKeyboardWidget extends BaseLayoutWidget {

    /**
     * Null until setNumberKeyboardListener is called; both click paths check it on every click.
     */
    public KeyboardListener listener;

    public NumberKeyboardWidget(Context context) {
        super(context);
    }

    public NumberKeyboardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.virtual_card_widget_number_keyboard;
    }

    @Override
    public void setupListeners() {
        LinearLayout keyboardLayout = findViewById(R.id.ll_number_keyboard);
        // Each row is a LinearLayout of keys; a key's text is the value it types.
        for (int i = 0; i < keyboardLayout.getChildCount(); i++) {
            View keyView = keyboardLayout.getChildAt(i);
            // Only direct LinearLayout children count as rows, so any other child and any key
            // nested more deeply gets no click listener.
            if (keyView instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) keyView;
                for (int j = 0; j < row.getChildCount(); j++) {
                    // Declared final so the anonymous listener can capture the view it belongs to.
                    final View key = row.getChildAt(j);
                    if (key instanceof TextView) {
                        key.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NumberKeyboardWidget.onKeyClicked(NumberKeyboardWidget.this, (TextView) key);
                            }
                        });
                    }
                }
            }
        }
        findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field once, so the null check and the call see the same listener even
                // if it is replaced in between.
                KeyboardListener current = NumberKeyboardWidget.this.listener;
                if (current != null) {
                    ((KeyboardInputHandler) current).owner.inputView.deleteLast();
                }
            }
        });
    }

    public static void onKeyClicked(NumberKeyboardWidget widget, TextView keyView) {
        widget.dispatchKey(keyView);
    }

    public final void dispatchKey(TextView keyView) {
        // The shown label is the value sent, so a key showing "7" sends "7".
        String key = keyView.getText().toString();
        KeyboardListener current = listener;
        if (current != null) {
            ((KeyboardInputHandler) current).onKeyClick(key);
        }
    }

    /**
     * Passing null turns both the keys and the delete button into no-ops.
     */
    public void setNumberKeyboardListener(KeyboardListener l) {
        this.listener = l;
    }

    public interface KeyboardListener {
    }
}
