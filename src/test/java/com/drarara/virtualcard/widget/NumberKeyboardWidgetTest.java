package com.drarara.virtualcard.widget;

import static org.junit.Assert.assertEquals;

import com.drarara.virtualcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mirario.NumberInputActivity;

@RunWith(RobolectricTestRunner.class)
public class NumberKeyboardWidgetTest {

    static String type(NumberInputActivity screen, int... keys) {
        for (int key : keys) {
            screen.findViewById(key).performClick();
        }
        return screen.inputView.getText().toString();
    }

    @Test
    public void keysTypeIntoTheInputAndDeleteRemovesTheLast() {
        NumberInputActivity screen = Robolectric.setupActivity(NumberInputActivity.class);
        // btn_del removes only the last typed digit, so 1, 2, 3 and then delete leaves "12".
        assertEquals("12", type(screen, R.id.key_1, R.id.key_2, R.id.key_3, R.id.btn_del));
    }

    @Test
    public void withoutListenerKeysDoNothing() {
        NumberInputActivity screen = Robolectric.setupActivity(NumberInputActivity.class);
        type(screen, R.id.key_4);
        ((NumberKeyboardWidget) screen.findViewById(R.id.number_keyboard)).setNumberKeyboardListener(null);
        // Once the listener is cleared, neither key_5 nor btn_del changes the text, so the "4"
        // typed before it stays.
        assertEquals("4", type(screen, R.id.key_5, R.id.btn_del));
    }
}
