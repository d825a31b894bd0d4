/*
 * Turns the next authentication step, together with the device's last apply status, into a page
 * route. It then opens the matching activity from the current foreground activity, passing the
 * auth type and device info as intent extras. resolveRouteType picks the RouteType. navigate stops
 * on a null message, a missing top activity, an unsupported route or a route with no page, and
 * only then calls startPage to build and fire the intent. The route table is filled once in the
 * constructor, and the shared instance comes from Holder.
 */
package com.garsadex.sdk.auth.trustterminal.route;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.sdk.auth.trustterminal.activity.AddTerminalActivity;
import com.garsadex.sdk.auth.trustterminal.activity.OverloadTerminalActivity;
import com.garsadex.sdk.auth.trustterminal.activity.TerminalInfoActivity;
import com.garsadex.sdk.base.SFAuthDeviceMessage;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.authdevice.AuthDeviceInfo;
import com.garsadex.sdk.base.authdevice.SFApplyStatus;
import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.utils.SFLogN;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AuthRouteManager {

    /**
     * Only four routes have a page here, and APPROVALING and APPROVAL_REJECT share
     * TerminalInfoActivity. TERMINAL_BIND, BIND_SUCCESS and UNKNOWN have no entry, so navigate
     * logs "not find" for them and opens nothing.
     */
    public final Map<RouteType, Class<?>> routeActivities = new HashMap<>();

    /**
     * This is checked before the page map, so the SMS and token types that resolve to
     * TERMINAL_EXTEND_AUTH are turned away with an "unsupport" log.
     */
    public final RouteType[] unsupportedRoutes = {
            RouteType.TERMINAL_EXTEND_AUTH,
    };

    public AuthRouteManager() {
        initRouteMap();
    }

    private void initRouteMap() {
        routeActivities.put(RouteType.TERMINAL_APPLY, AddTerminalActivity.class);
        routeActivities.put(RouteType.APPROVALING, TerminalInfoActivity.class);
        routeActivities.put(RouteType.APPROVAL_REJECT, TerminalInfoActivity.class);
        routeActivities.put(RouteType.TERMINAL_REMOVE, OverloadTerminalActivity.class);
    }

    public static AuthRouteManager getInstance() {
        return AuthRouteManager.Holder.getInstance();
    }

    /**
     * A page opens only when the message is an SFAuthDeviceMessage. Any other message still gets
     * its route resolved and checked, but then returns without a log.
     */
    public void navigate(final SFAuthType nextAuthType, final SFBaseMessage message) {
        if (message == null) {
            SFLogN
                    .warn2("AuthRouteManager", "navigate called failed", "params message is null");
            return;
        }

        // nextAuthType must not be null, because switching on a null enum throws
        // NullPointerException.
        RouteType routeType = resolveRouteType(nextAuthType, message);

        SFLogN.info("AuthRouteManager", "RouteType is " + routeType.toString());
        // The new page is started from whatever activity Foreground reports as on top. If
        // Foreground reports none, nothing opens.
        Activity topActivity = Foreground.get().getTopActivity();
        if (topActivity == null) {
            SFLogN.warn2("AuthRouteManager", "Foreground topActivity is null",
                    "Foreground maybe uninit");
            return;
        }

        if (isUnsupported(routeType)) {
            SFLogN.warn2("AuthRouteManager", "navigate failed,",
                    routeType + " routeType page is unsupport");
            return;
        }

        if (!routeActivities.containsKey(routeType)) {
            SFLogN.warn2("AuthRouteManager", "navigate failed,",
                    routeType + " routeType page is not find");
            return;
        }

        if (message instanceof SFAuthDeviceMessage) {
            AuthDeviceInfo deviceInfo = ((SFAuthDeviceMessage) message).getAuthDeviceInfo();

            startPage(topActivity, nextAuthType, routeType, deviceInfo);
        }
    }

    private void startPage(final Activity fromActivity, final SFAuthType nextAuthType,
                           final RouteType routeType, final AuthDeviceInfo deviceInfo) {
        SFLogN.info("AuthRouteManager", "will navigate to page:" + routeActivities.get(routeType));
        // The auth type and device info travel as extras under fixed keys. This requires
        // AuthDeviceInfo to be Serializable or Parcelable for putExtra to accept it.
        Intent toActivity = new Intent(fromActivity, routeActivities.get(routeType));
        toActivity.putExtra("auth_key_next_auth_type", nextAuthType);
        toActivity.putExtra("auth_key_auth_device_data", deviceInfo);
        fromActivity.startActivity(toActivity);
    }


    private boolean isUnsupported(final RouteType routeType) {
        return Arrays.asList(unsupportedRoutes)
                .contains(routeType);
    }

    private RouteType resolveRouteType(final SFAuthType nextAuthType, final SFBaseMessage message) {
        RouteType routeType = RouteType.UNKNOWN;

        // This stays 0 for messages that are not device messages.
        int applyStatus = 0;
        if (message instanceof SFAuthDeviceMessage) {
            AuthDeviceInfo deviceInfo = ((SFAuthDeviceMessage) message).getAuthDeviceInfo();

            SFLogN.info("AuthRouteManager", "deviceInfo:" + deviceInfo.toString());
            // The device info and its last apply info must both be non-null here, or a
            // NullPointerException is thrown.
            applyStatus = deviceInfo.getLastApplyInfo()
                    .getStatus();
        }
        switch (nextAuthType) {
            //首次绑定
            case AUTH_TYPE_PURE_BIND_AUTH_DEVICE:
                routeType = RouteType.TERMINAL_BIND;
                break;
            //直接解绑
            case AUTH_TYPE_UNBIND_TRUST_DEVICE:
            case AUTH_TYPE_UNBIND_AUTH_DEVICE:
                routeType = RouteType.TERMINAL_REMOVE;
                break;
            //申请绑定
            case AUTH_TYPE_APPLY_BIND_AUTH_DEVICE:
            case AUTH_TYPE_APPLY_TRUST_DEVICE:
                // The two status checks are independent. Status Approvaling gives APPROVALING,
                // which opens TerminalInfoActivity. ApprovalReject gives APPROVAL_REJECT, which
                // opens the same page. Any other status stays TERMINAL_APPLY, which opens
                // AddTerminalActivity.
                routeType = RouteType.TERMINAL_APPLY;
                if (applyStatus == SFApplyStatus.Approvaling.intValue()) {
                    routeType = RouteType.APPROVALING;
                }
                if (applyStatus == SFApplyStatus.ApprovalReject.intValue()) {
                    routeType = RouteType.APPROVAL_REJECT;
                }
                break;
            //授权校验
            case AUTH_TYPE_AUTH_CHECK:
                routeType = RouteType.BIND_SUCCESS;
                break;
            //SMS / Token
            case AUTH_TYPE_SMS:
            case AUTH_TYPE_TOKEN_TOTP:
            case AUTH_TYPE_TOKEN_RADIUS:
            case AUTH_TYPE_TOKEN_HTTPS:
                routeType = RouteType.TERMINAL_EXTEND_AUTH;
                break;
            // Any other auth type stays UNKNOWN. UNKNOWN has no page, so navigate stops at the map
            // check.
            default:
                break;
        }
        return routeType;
    }

    public static final class Holder {
        /**
         * The class loader creates this once, the first time Holder is touched.
         */
        public static final AuthRouteManager INSTANCE = new AuthRouteManager();

        public static AuthRouteManager getInstance() {
            return INSTANCE;
        }
    }
}
