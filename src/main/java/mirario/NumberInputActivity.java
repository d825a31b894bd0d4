package mirario;

import android.app.Activity;
import android.os.Bundle;

import com.drarara.virtualcard.R;
import com.drarara.virtualcard.widget.NumberKeyboardWidget;

/**
 * A screen where a number is typed on the number keyboard.
 */
public class NumberInputActivity extends Activity {
    public InputView inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_input);
        // KeyboardInputHandler reads this field on every key, so it must be set before any key can
        // be clicked.
        inputView = findViewById(R.id.input_view);
        NumberKeyboardWidget keyboard = findViewById(R.id.number_keyboard);
        keyboard.setNumberKeyboardListener(new KeyboardInputHandler(this));
    }
}
