package com.garsadex.sdk.base;

import com.garsadex.sdk.base.authdevice.AuthDeviceInfo;

/**
 * 可信终端认证消息
 */
public class SFAuthDeviceMessage extends SFBaseMessage {

    private final AuthDeviceInfo mAuthDeviceInfo;

    public SFAuthDeviceMessage(long errCode, String errStr, String serverInfo, AuthDeviceInfo authDeviceInfo) {
        super(errCode, errStr, serverInfo);
        // Stored as given, null included; AuthRouteManager reads it without a null check.
        mAuthDeviceInfo = authDeviceInfo;
    }

    public AuthDeviceInfo getAuthDeviceInfo() {
        return mAuthDeviceInfo;
    }
}
