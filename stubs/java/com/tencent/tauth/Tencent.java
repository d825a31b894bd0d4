// Stand-in for the QQ Open SDK (Tencent Connect) client, which the registry doesn't serve: login opens
// the stand-in QQ sign-in screen (SignInActivity) for a result, as the real one leaves the app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;

    private final QQToken token = new QQToken();

    /**
     * The app id and authority are ignored in this stub, unlike the real QQ SDK, whose client is
     * tied to that app id.
     */
    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, SignInActivity.class)
                .putExtra(SignInActivity.KEY_SCOPE, scope), REQUEST_LOGIN);
        return 0;
    }

    /** Hands a sign-in result to the listener: the response JSON to onComplete, or onCancel. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onComplete(data.getStringExtra(SignInActivity.KEY_RESPONSE));
        } else {
            listener.onCancel();
        }
        return true;
    }

    public void setAccessToken(String accessToken, String expires) {
        token.setAccessToken(accessToken, expires);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }
}
