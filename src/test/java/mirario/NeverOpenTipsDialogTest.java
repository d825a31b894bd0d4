package mirario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.mirario.XJMU.R;
import com.mirario.superapp.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NeverOpenTipsDialogTest {
    @Test
    public void centredModalWhoseButtonsCloseThenCallBack() {
        NeverOpenTipsDialog dialog = new NeverOpenTipsDialog(Robolectric.buildActivity(LoginActivity.class).setup().get());
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        assertEquals(Gravity.CENTER, params.gravity);
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, params.width);
        dialog.onBackPressed();
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        assertTrue(dialog.isShowing());

        List<String> calls = new ArrayList<>();
        dialog.setListener(new NeverOpenTipsDialog.TipsActionListener() {
            @Override
            public void onKnow() {
                calls.add("know " + dialog.isShowing());
            }

            @Override
            public void onThinkAgain() {
                calls.add("thinkAgain " + dialog.isShowing());
            }
        });
        dialog.findViewById(R.id.tv_know).performClick();
        dialog.show();
        dialog.findViewById(R.id.tv_think_again).performClick();
        assertEquals(List.of("know false", "thinkAgain false"), calls);

        dialog.setListener(null);
        dialog.show();
        dialog.findViewById(R.id.tv_know).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, calls.size());
    }
}
