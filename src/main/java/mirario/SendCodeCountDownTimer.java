/*
 * Drives the send-code view of a BindMessageActivity during a resend wait. Each tick shows the
 * remaining seconds in one colour, and finishing restores the send-code string and another colour
 * resource.
 */
package mirario;

import android.os.CountDownTimer;

import com.mirario.XJMU.R;
import com.mirario.superapp.ui.activity.BindMessageActivity;

public class SendCodeCountDownTimer extends CountDownTimer {
    public final BindMessageActivity activity;

    public SendCodeCountDownTimer(BindMessageActivity bindMessageActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = bindMessageActivity;
    }

    @Override
    public void onFinish() {
        BindMessageActivity.getSendCodeView(this.activity).setText(this.activity.getResources().getString(R.string.send_code));
        BindMessageActivity.getSendCodeView(this.activity).setTextColor(this.activity.getResources().getColor(R.color.color_ED663F));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,500 ms left shows as 59.
        BindMessageActivity.getSendCodeView(this.activity).setText("已发送 " + millisUntilFinished / 1000L);
        BindMessageActivity.getSendCodeView(this.activity).setTextColor(this.activity.getResources().getColor(R.color.color_6F737A));
    }
}
