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
import java.util.Map;

/**
 * 可信终端数量已达上限：解绑设备后继续认证
 */
public class OverloadTerminalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trust_terminal);
        // Comes from the route: UNBIND_AUTH_DEVICE or UNBIND_TRUST_DEVICE, both mapped to
        // TERMINAL_REMOVE.
        final SFAuthType nextAuthType = (SFAuthType) getIntent().getSerializableExtra("auth_key_next_auth_type");
        // Final so the click listener can read the device id after onCreate returns.
        final AuthDeviceInfo deviceInfo = (AuthDeviceInfo) getIntent().getSerializableExtra("auth_key_auth_device_data");

        ((TextView) findViewById(R.id.terminal_title)).setText(R.string.terminal_overload_title);
        ((TextView) findViewById(R.id.terminal_device_info)).setText(getString(R.string.terminal_device_info,
                deviceInfo.mDeviceName, deviceInfo.mDeviceId, deviceInfo.mOsType));
        Button unbind = findViewById(R.id.terminal_action);
        unbind.setText(R.string.terminal_unbind);
        unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> authData = new HashMap<>();
                // Sends the shown device's id as the only auth data entry.
                authData.put("auth_device_id", deviceInfo.mDeviceId);
                SFSecuritySDKWrapper.getInstance().doSecondaryAuth(nextAuthType, authData);
                finish();
            }
        });
    }
}
