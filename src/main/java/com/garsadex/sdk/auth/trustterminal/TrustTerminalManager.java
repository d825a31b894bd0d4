/*
 * Sends trusted-terminal authentication steps and failures on to the TrustTerminalAuth singleton,
 * returning true when it has handled the event and false when it has not. init must run first: it
 * caches the context's resources and the SDK wrapper, and sets the trust-terminal option to "1".
 * Both dispatch methods check that option together with isSDPServer before they take the SDP
 * branch. One shared instance comes from the static holder class.
 */
package com.garsadex.sdk.auth.trustterminal;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.garsadex.sdk.R;
import com.garsadex.sdk.SFSecuritySDKWrapper;
import com.garsadex.sdk.auth.TrustTerminalAuth;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.utils.SFLogN;

public class TrustTerminalManager {

    public Resources resources = null;

    public SFSecuritySDKWrapper sdkManager = null;


    public TrustTerminalManager() {

    }

    public static TrustTerminalManager getInstance() {
        return TrustTerminalManager.TrustTerminalManagerHolder.getInstance();
    }

    /**
     * Until this runs, sdkManager and resources are null. The apply, unbind and failure paths
     * dereference sdkManager, and the unsupported-unbind path also reads resources, so they would
     * throw NullPointerException.
     */
    public void init(Context context) {
        resources = context.getResources();
        sdkManager = SFSecuritySDKWrapper.getInstance();

        // Both dispatch methods compare this option with "1" before they take the SDP branch.
        sdkManager.setSDKOptions(SFSDKOptions.OPTIONS_KEY_TRUST_TERMINAL_SDK, "1");
    }

    public void setAuthResultListener(SFAuthResultListener sFAuthResultListener) {
        TrustTerminalAuth.getInstance().setAuthResultListener(sFAuthResultListener);
    }


    /**
     * Pure bind and auth check always navigate. Apply and unbind navigate only on an SDP server
     * with the option set to "1". Otherwise unbind is reported as a failure, while apply falls
     * through and returns false. Any other auth type also returns false.
     */
    public boolean dispatchAuthProgress(SFAuthType nextAuthType, SFBaseMessage sFBaseMessage) {
        SFLogN.info("SdpTrustTerminalManager", String.format("dispatchAuthProgersTrustTermianl celled, nextAuthType %s is ", nextAuthType));
        if (nextAuthType == SFAuthType.AUTH_TYPE_PURE_BIND_AUTH_DEVICE
                || nextAuthType == SFAuthType.AUTH_TYPE_AUTH_CHECK) {
            TrustTerminalAuth.getInstance().navigate(nextAuthType, sFBaseMessage);
            return true;
        } else if (nextAuthType == SFAuthType.AUTH_TYPE_APPLY_BIND_AUTH_DEVICE
                || nextAuthType == SFAuthType.AUTH_TYPE_UNBIND_AUTH_DEVICE) {
            if (sdkManager.isSDPServer() &&
                    TextUtils.equals("1", sdkManager.getSDKOptions(SFSDKOptions.OPTIONS_KEY_TRUST_TERMINAL_SDK))) {
                //SDP 的流程
                SFLogN.info("SdpTrustTerminalManager", "handlerAuthProgress sdp trustTerminal ");
                SFLogN.info("SdpTrustTerminalManager", String.format("nextAuthType %s is ", nextAuthType));
                TrustTerminalAuth.getInstance().navigate(nextAuthType, sFBaseMessage);
                return true;
            } else {
                //非 SDP 流程不支持直接解绑设备的处理
                if (nextAuthType == SFAuthType.AUTH_TYPE_UNBIND_AUTH_DEVICE) {
                    // For example, AUTH_TYPE_UNBIND_AUTH_DEVICE on a non-SDP server gets the
                    // unsupported-unbind code, its own type as currentAuthType and the localized
                    // message, and is then sent to onAuthFailed instead of to a page.
                    sFBaseMessage.mErrCode = SFErrorCode.SF_ERROR_AUTH_TERMINAL_UNBIND_UNSPPORT.value();
                    sFBaseMessage.currentAuthType = nextAuthType;
                    sFBaseMessage.mErrStr = resources.getString(R.string.terminal_unbind_unspport);
                    TrustTerminalAuth.getInstance().onAuthFailed(sFBaseMessage);
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Only the bind-device-applied error code is handled, and only under the same SDP and option
     * check. It is handled by querying the apply status. Every other error code returns false.
     */
    public boolean dispatchAuthFailed(SFBaseMessage sFBaseMessage) {
        SFLogN.info("SdpTrustTerminalManager", String.format("dispatchAuthFailedTrustTermianl celled, message:%s", sFBaseMessage.toString()));
        if (sFBaseMessage.mErrCode == SFErrorCode.SF_ERROR_BIND_DEVICE_APPLIED.value()) {
            //SDP 的流程
            if (sdkManager.isSDPServer() &&
                    TextUtils.equals("1", sdkManager.getSDKOptions(SFSDKOptions.OPTIONS_KEY_TRUST_TERMINAL_SDK))) {
                TrustTerminalAuth.getInstance().queryApplyStatus(sFBaseMessage);
                return true;
            }
        }

        return false;
    }

    /**
     * Holder的目的是利用java classloader 机制来保证初始化instance时只有一个线程
     */
    public static final class TrustTerminalManagerHolder {
        public static final TrustTerminalManager INSTANCE = new TrustTerminalManager();

        public static TrustTerminalManager getInstance() {
            return TrustTerminalManagerHolder.INSTANCE;
        }
    }
}
