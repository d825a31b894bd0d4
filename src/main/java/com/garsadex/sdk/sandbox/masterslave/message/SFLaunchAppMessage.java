/*
 * A message type that adds an SFLaunchInfo payload to the fields kept by SFBaseMessage, which
 * receives the three constructor values unchanged.
 */
package com.garsadex.sdk.sandbox.masterslave.message;

import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.entry.SFLaunchInfo;

/**
 * 主沙箱启动沙箱内应用，消息携带应用信息
 */
public class SFLaunchAppMessage extends SFBaseMessage {
    public SFLaunchInfo mLaunchInfo;

    /**
     * Leaves mLaunchInfo null, so getLaunchInfo returns null until the public field is set
     * directly.
     */
    public SFLaunchAppMessage(long rdnId, String mdmToken, String extra) {
        super(rdnId, mdmToken, extra);
    }

    public SFLaunchAppMessage(long rdnId, String mdmToken, String extra, SFLaunchInfo launchInfo) {
        super(rdnId, mdmToken, extra);
        mLaunchInfo = launchInfo;
    }

    public SFLaunchInfo getLaunchInfo() {
        return this.mLaunchInfo;
    }
}
