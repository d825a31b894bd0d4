package com.mirario.superapp.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mirario.superapp.R;
import com.mirario.superapp.WXBaseActivity;

import mirario.SendCodeCountDownTimer;

/**
 * Bind screen: a click on the send-code view starts its 60 s countdown.
 */
public class BindMessageActivity extends WXBaseActivity {
    private TextView sendCodeView;

    /**
     * Lets code outside this class reach the private send-code view.
     */
    public static TextView getSendCodeView(BindMessageActivity activity) {
        return activity.sendCodeView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_message);
        sendCodeView = findViewById(R.id.tv_send_code);
        // Each click starts a new timer running 60000 ms with a tick every 1000 ms, which is 60
        // ticks.
        sendCodeView.setOnClickListener(v -> new SendCodeCountDownTimer(this, 60000, 1000).start());
    }
}
