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
import com.garsadex.sdk.base.authdevice.SFApplyStatus;

import java.util.HashMap;

/**
 * 本设备绑定申请的审批状态
 */
public class TerminalInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trust_terminal);
        // Only the device extra is read; the next auth type put by the router is ignored here.
        AuthDeviceInfo deviceInfo = (AuthDeviceInfo) getIntent().getSerializableExtra("auth_key_auth_device_data");

        // Any status other than ApprovalReject shows the approving title; getLastApplyInfo must
        // not return null.
        boolean rejected = deviceInfo.getLastApplyInfo().getStatus() == SFApplyStatus.ApprovalReject.intValue();
        ((TextView) findViewById(R.id.terminal_title)).setText(rejected ? R.string.terminal_approval_reject : R.string.terminal_approvaling);
        ((TextView) findViewById(R.id.terminal_device_info)).setText(getString(R.string.terminal_device_info,
                deviceInfo.mDeviceName, deviceInfo.mDeviceId, deviceInfo.mOsType));
        Button check = findViewById(R.id.terminal_action);
        check.setText(R.string.terminal_check);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always sends AUTH_CHECK, whatever type opened this page, to ask the gateway for
                // the current state.
                SFSecuritySDKWrapper.getInstance().doSecondaryAuth(SFAuthType.AUTH_TYPE_AUTH_CHECK, new HashMap<String, String>());
                finish();
            }
        });
    }
}
