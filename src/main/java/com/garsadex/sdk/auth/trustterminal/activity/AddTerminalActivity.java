package com.garsadex.sdk.auth.trustterminal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.sdk.R;
import com.garsadex.sdk.SFSecuritySDKWrapper;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.authdevice.AuthDeviceInfo;

import java.util.HashMap;

/**
 * 申请把本设备绑定为可信终端
 */
public class AddTerminalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trust_terminal);
        // Both extras are put by AuthRouteManager.startPage; deviceInfo is read below without a
        // null check, so it must be present.
        final SFAuthType nextAuthType = (SFAuthType) getIntent().getSerializableExtra("auth_key_next_auth_type");
        AuthDeviceInfo deviceInfo = (AuthDeviceInfo) getIntent().getSerializableExtra("auth_key_auth_device_data");

        ((TextView) findViewById(R.id.terminal_title)).setText(R.string.terminal_apply_title);
        ((TextView) findViewById(R.id.terminal_device_info)).setText(getString(R.string.terminal_device_info,
                deviceInfo.mDeviceName, deviceInfo.mDeviceId, deviceInfo.mOsType));
        Button apply = findViewById(R.id.terminal_action);
        apply.setText(R.string.terminal_apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step given by the route is resent with no auth data; finish closes this page
                // right away, without waiting for the result.
                SFSecuritySDKWrapper.getInstance().doSecondaryAuth(nextAuthType, new HashMap<String, String>());
                finish();
            }
        });
    }
}
