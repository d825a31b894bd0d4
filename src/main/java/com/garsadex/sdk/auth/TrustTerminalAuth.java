package com.garsadex.sdk.auth;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.SFSecuritySDKWrapper;
import com.garsadex.sdk.auth.trustterminal.route.AuthRouteManager;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.utils.SFLogN;

import java.util.HashMap;

/**
 * 可信终端认证流程：保存应用的认证监听，把认证步骤交给页面路由，并上报失败
 */
public class TrustTerminalAuth {

    private static final String TAG = "TrustTerminalAuth";

    private SFAuthResultListener authResultListener = null;

    private TrustTerminalAuth() {
    }

    /**
     * The holder class defers creating the instance until the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static final class Holder {
        private static final TrustTerminalAuth INSTANCE = new TrustTerminalAuth();
    }

    public static TrustTerminalAuth getInstance() {
        return Holder.INSTANCE;
    }

    public void setAuthResultListener(SFAuthResultListener listener) {
        authResultListener = listener;
    }

    /**
     * 打开该认证步骤的页面；页面从前台Activity启动，所以在主线程执行
     */
    public void navigate(final SFAuthType nextAuthType, final SFBaseMessage message) {
        // Posted even when called on the main thread, so the page opens after this method returns.
        GarsadexCore.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                AuthRouteManager.getInstance().navigate(nextAuthType, message);
            }
        });
    }

    /**
     * 认证失败，在主线程回调应用
     */
    public void onAuthFailed(final SFBaseMessage message) {
        if (authResultListener == null) {
            SFLogN.error2(TAG, "onAuthFailed failed", "mAuthResultListener is null");
            return;
        }
        // Copied to a local so the posted callback uses the listener present now, even if it is
        // replaced before the post runs.
        final SFAuthResultListener listener = authResultListener;
        GarsadexCore.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthFailed(message);
            }
        });
    }

    /**
     * 已提交过绑定申请：查询申请的审批状态，网关以申请步骤回复，由页面路由打开状态页
     */
    public void queryApplyStatus(SFBaseMessage message) {
        SFLogN.info(TAG, "bind device applied, check approval state: " + message);
        GarsadexCore.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Sends no auth data with the check request.
                SFSecuritySDKWrapper.getInstance().doSecondaryAuth(SFAuthType.AUTH_TYPE_AUTH_CHECK, new HashMap<String, String>());
            }
        });
    }
}
