package mirario;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows what is typed on the number keyboard.
 */
public class InputView extends TextView {

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void deleteLast() {
        CharSequence text = getText();
        // An empty input is left as it is, so deleting then does nothing.
        if (text.length() > 0) {
            setText(text.subSequence(0, text.length() - 1));
        }
    }
}
