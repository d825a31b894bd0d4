/*
 * A lazily created singleton that decides whether a rand-code secondary authentication step is
 * shown in its own dialog or left to the caller, and then drives that dialog. init must run first,
 * because handleAuthProgress reads the sdk field and the dialog code reads resources without null
 * checks. The dialog is built on the main thread over the current top activity, and the entered
 * code is passed to the SDK wrapper's doSecondaryAuth. A later failure reported through
 * handleAuthFailed either refreshes the same dialog or closes it. The randCodeDialog field is
 * shared by main-thread runnables and by callers of handleAuthFailed and dismissDialog.
 */
package com.garsadex.sdk.randcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.R;
import com.garsadex.sdk.SFSecuritySDKWrapper;
import com.garsadex.sdk.randcode.dialog.SdpRandCodeDialog;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFRandCodeMessage;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.utils.SFLogN;

import java.util.HashMap;
import java.util.Map;

public class SdpRandCodeManager {
    private Resources resources = null;
    /**
     * Null until the first dialog is shown, then replaced by a new instance each time
     * showRandCodeDialog runs. The replacement happens on the main thread.
     */
    private SdpRandCodeDialog randCodeDialog = null;
    private SFAuthResultListener authResultListener = null;
    private SFSecuritySDKWrapper sdk  = null;
    //sdp 验证码错误 返回码定义
    private final int randCodeErrorCode = SFErrorCode.SF_ERROR_RAND_CODE_ERROR.value();

    private SdpRandCodeManager() {
    }

    private static final class SingletonHolder {
        /**
         * The nested holder class is initialised on the first getInstance call, and class
         * initialisation makes that creation happen once even across threads.
         */
        private static final SdpRandCodeManager INSTANCE = new SdpRandCodeManager();
    }

    public static SdpRandCodeManager getInstance() {
        return SdpRandCodeManager.SingletonHolder.INSTANCE;
    }

    /**
     * Sets the rand option to "1", which is the value handleAuthProgress compares against, so
     * after init rand steps from an SDP server are handled here.
     */
    public void init(Context context) {
        this.resources = context.getResources();
        sdk = SFSecuritySDKWrapper.getInstance();
        sdk.setSDKOptions(SFSDKOptions.OPTIONS_KEY_RAND_SDK, "1");
    }

    /**
     * 设置认证结果监听
     *
     */
    public void setAuthResultListener(SFAuthResultListener listener) {
        authResultListener = listener;
    }


    /**
     * 判断将要处理的二次认证，是否由SDK处理
     *
     * @param type
     *            二次认证类型
     * @param baseMessage
     *            认证任务执行结果信息
     * @return true-二次认证启用SDPSDK处理方法，false-二次认证不由该SDK处理
     */
    public boolean handleAuthProgress(SFAuthType type, SFBaseMessage baseMessage) {
        // All three checks must pass. For example, AUTH_TYPE_RAND from a non-SDP server returns
        // false and leaves the step to the caller.
        if ((type == SFAuthType.AUTH_TYPE_RAND)
                && (sdk.isSDPServer())
                && (TextUtils.equals("1", sdk.getSDKOptions(SFSDKOptions.OPTIONS_KEY_RAND_SDK)))) {
            SFLogN.info("SdpRandCodeManager", "handlerAuthProgress sdp rand");
            showRandCodeDialog(baseMessage);
            return true;

        } else {
            // A dialog left over from an earlier rand step would otherwise stay on screen over the
            // caller's own handling.
            if (randCodeDialog != null && randCodeDialog.isShowing()) {
                randCodeDialog.dismiss();
            }
            //非sdp管理下的验证码，直接丢给框架处理
            return false;
        }

    }

    /**
     * 认证失败时调用该方法
     *
     * @param baseMessage 认证失败时，错误信息对象
     * @return true-表示认证信息由该SDK处理，false-表示认证信息未处理，需要UI层处理
     */
    public boolean handleAuthFailed(SFBaseMessage baseMessage) {

        if (randCodeDialog != null && randCodeDialog.isShowing()) {

            // A wrong code keeps the dialog open and only resets its loading state and image. true
            // is returned at once, before the posted runnable has run.
            if (baseMessage.mErrCode == randCodeErrorCode) {
                GarsadexCore.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SFLogN.info("SdpRandCodeManager","handlerAuthFailed randcode updateUI");
                        randCodeDialog.setLoading(false, true);
                        randCodeDialog.refreshImage();
                    }
                });
                return true;

            }
            else {
                SFLogN.info("SdpRandCodeManager", "handlerAuthFailed show error:" + baseMessage.mErrStr);
                // Any other error closes the dialog, and false tells the caller to show the error
                // itself.
                randCodeDialog.dismiss();
            }
            return false;

        } else {
            //由UI层展示
            return false;
        }
    }

    public void dismissDialog() {
        if (randCodeDialog != null && randCodeDialog.isShowing()) {
            randCodeDialog.dismiss();
        }
    }

    /**
     * 显示验证码对话框
     * @param baseMessage 验证码消息
     */
    private void showRandCodeDialog(final SFBaseMessage baseMessage) {
        // Posted to the main handler so the dialog is created on the UI thread. If no activity is
        // on top, nothing is shown, even though handleAuthProgress has already returned true.
        GarsadexCore.getMainHandler().post(new Runnable() {
            @Override
            public void run() {

                Activity activity = Foreground.get().getTopActivity();
                if (activity == null) {
                    SFLogN.error2("SdpRandCodeManager", "showRandDialog fail", "topActivity is null");
                    return;
                }

                // Assumes a rand step always arrives as an SFRandCodeMessage; any other type
                // throws here on the main thread.
                SFRandCodeMessage randCodeMessage = (SFRandCodeMessage) baseMessage;
                //弹出验证码对话框
                randCodeDialog = new SdpRandCodeDialog(activity, R.layout.dialog_sdk_graph_check_sdp, randCodeMessage.getImageBytes());
                randCodeDialog.setTitle(resources.getString(R.string.rand_code_title));
                // Not cancelable, so the user can leave only through the listener's submit or back
                // paths.
                randCodeDialog.setCancelable(false);
                randCodeDialog.setOnRandDialogListener(new SdpRandCodeDialog.OnRandDialogListener() {

                    @Override
                    public void onSubmit(String rand, SFAuthType type)  {
                        //执行验证码二次认证
                        doRandSecondaryAuth(rand,type);

                    }

                    @Override
                    public void onBack(int resultCode, String msg)
                    {
                        SFLogN.info("SdpRandCodeManager", "OnRandDialogListener click onBack code:" + resultCode);
                        // The back result is turned into a failure message of rand type that keeps
                        // the original server info. If no listener is set, the message is dropped
                        // after logging.
                        SFBaseMessage baseCodeMsg = new SFBaseMessage(resultCode
                                , SFAuthType.AUTH_TYPE_RAND.intValue()
                                , msg
                                , baseMessage.mServerInfo);
                        if (authResultListener == null) {
                            SFLogN.error2("SdpRandCodeManager", "OnRandDialogListener onBack failed"
                                    , "mAuthResultListener is null");
                            return;
                        }

                        authResultListener.onAuthFailed(baseCodeMsg);

                    }

                });
                randCodeDialog.show();

            }
        });
    }

    /**
     * 发送验证码二次认证
     * @param rand 验证码
     * @param type 二次认证类型
     */
    private void doRandSecondaryAuth(String rand, SFAuthType type) {
        SFLogN.info("SdpRandCodeManager", "doRandSecondaryAuth rand");
        Map<String, String> map = new HashMap<>();
        // The entered code is sent under this single key.
        map.put("svpn_rand_code", rand);

        // Null or empty input shows an error alert and skips the auth call. The rand dialog stays
        // open so the user can try again.
        if (!TextUtils.isEmpty(rand)) {
            SFLogN.info("SdpRandCodeManager", "doRandSecondaryAuth start doSecondaryAuth");
            SFSecuritySDKWrapper.getInstance().doSecondaryAuth(type, map);

        } else {
            showErrorMessage(resources.getString(R.string.rand_code_null_message));

        }

    }

    /**
     * 弹出错误提示对话框
     * @param errorMsg 错误信息
     */
    private void showErrorMessage(String errorMsg) {
        Activity activity = Foreground.get().getTopActivity();
        if (activity == null) {
            SFLogN.error2("SdpRandCodeManager", "showErrorMessage fail", "topActivity is null");
            return;
        }

        // A plain alert whose OK button only dismisses it; nothing else reacts to the choice.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(resources.getString(R.string.info))
                .setMessage(errorMsg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                .create();
        dialog.show();
    }

}
