/*
 * Shows a centred, non-cancellable dialog with two text buttons. The constructor runs init, which
 * inflates the layout, wires both clicks and sizes the window. Each click first dismisses the
 * dialog and then calls the matching method on the optional TipsActionListener.
 */
package mirario;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.taobao.weex.R;

public class NeverOpenTipsDialog extends Dialog {
    /**
     * Stays null until setListener is called, in which case clicks only close the dialog.
     */
    public TipsActionListener listener;

    public Context context;

    public NeverOpenTipsDialog(Context context) {
        super(context, R.style.dialog_transparent);
        this.context = context;
        init();
    }

    public final void init() {
        Window window = getWindow();
        // With both touch-outside and back cancelling disabled, only the two buttons close the
        // dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View content = LayoutInflater.from(this.context).inflate(com.mirario.XJMU.R.layout.dialog_never_open_tips, null);
        setUpListener(content);
        setContentView(content);
        // Clearing the decor padding lets the inflated layout reach the window edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The window wraps the layout and sits centred on screen.
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    public final void setUpListener(View root) {
        TextView tvKnow = root.findViewById(com.mirario.XJMU.R.id.tv_know);
        TextView tvThinkAgain = root.findViewById(com.mirario.XJMU.R.id.tv_think_again);
        // The listener is read at click time, so one set after construction is still used.
        tvKnow.setOnClickListener(view -> {
            dismiss();
            TipsActionListener listener = this.listener;
            if (listener != null) {
                listener.onKnow();
            }
        });
        tvThinkAgain.setOnClickListener(view -> {
            dismiss();
            TipsActionListener listener = this.listener;
            if (listener != null) {
                listener.onThinkAgain();
            }
        });
    }

    public void setListener(TipsActionListener listener) {
        this.listener = listener;
    }

    public interface TipsActionListener {
        void onKnow();

        void onThinkAgain();
    }
}
