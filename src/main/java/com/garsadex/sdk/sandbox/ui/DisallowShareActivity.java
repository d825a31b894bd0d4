package com.garsadex.sdk.sandbox.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.garsadex.sdk.R;

/**
 * Shown in place of a share or an opening that the security policy refuses.
 */
public class DisallowShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        // This only shows the message; it starts nothing and sets no result.
        message.setText(R.string.sandbox_disallow_share);
        setContentView(message);
    }
}
