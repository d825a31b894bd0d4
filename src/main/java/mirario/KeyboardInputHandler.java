package mirario;

import com.drarara.virtualcard.widget.NumberKeyboardWidget;

/**
 * Types the number keyboard's keys into its screen's input.
 */
public class KeyboardInputHandler implements NumberKeyboardWidget.KeyboardListener {
    public final NumberInputActivity owner;

    public KeyboardInputHandler(NumberInputActivity owner) {
        this.owner = owner;
    }

    public void onKeyClick(String key) {
        // Keys are appended as given, with no check on length or content.
        owner.inputView.append(key);
    }
}
