package app.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A layout that inflates its own layout resource into itself, then sets up its listeners.
 */
public abstract class BaseLayoutWidget extends FrameLayout {

    public BaseLayoutWidget(Context context) {
        this(context, null);
    }

    public BaseLayoutWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs inside the constructor, before subclass field initializers, so getLayoutResId must
        // not rely on subclass fields.
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        setupListeners();
    }

    public abstract int getLayoutResId();

    public abstract void setupListeners();
}
