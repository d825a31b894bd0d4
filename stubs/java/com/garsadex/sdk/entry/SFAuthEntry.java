/*
 * Stand-in for the core SDK's auth entry and the gateway behind it. The gateway's server type and
 * accounts (user, password, second step: none, rand, sms, bind, unbind) and DingTalk auth codes are
 * read from stubs/resources/garsadex_gateway.txt. A certificate login names the account in its
 * certificate's CN and goes on as that account's password login. A captcha or SMS code is made for
 * each challenge and only that code is accepted; getChallengeCode() is what the user reads off the
 * image or the phone.
 */
package com.garsadex.sdk.entry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.base.SFAuthDeviceMessage;
import com.garsadex.sdk.base.SFAuthMode;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFRandCodeMessage;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.authdevice.AuthDeviceInfo;
import com.garsadex.sdk.base.authdevice.SFApplyStatus;
import com.garsadex.sdk.utils.SFLogN;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class SFAuthEntry {

    private static final String TAG = "SFAuthEntry";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** user to {password, step} */
    private static final Map<String, String[]> sAccounts = new HashMap<>();
    /** DingTalk auth code to user */
    private static final Map<String, String> sDingTalkCodes = new HashMap<>();
    /** session to user */
    private static final Map<String, String> sSessions = new HashMap<>();
    /** user to the SSO verification code issued for them */
    private static final Map<String, String> sVerifyCodes = new HashMap<>();
    /** user to apply status of a terminal bind */
    private static final Map<String, Integer> sApplyStatus = new HashMap<>();
    private static SFSDKType sServerType = SFSDKType.SDK_TYPE_SDP;

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SFAuthEntry.class.getClassLoader().getResourceAsStream("garsadex_gateway.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f[0].equals("type")) {
                    sServerType = SFSDKType.valueOf("SDK_TYPE_" + f[1]);
                } else if (f[0].equals("user")) {
                    sAccounts.put(f[1], new String[]{f[2], f[3]});
                } else if (f[0].equals("dingtalk")) {
                    sDingTalkCodes.put(f[1], f[2]);
                }
            }
        } catch (Exception e) {
            SFLogN.error2(TAG, "load gateway data failed", "", e);
        }
    }

    private final SFSecuritySDK mSdk;
    private SFAuthStatus mStatus = SFAuthStatus.AuthStatusNone;
    private SFAuthMode mMode = SFAuthMode.Unknown;
    private String mUrl;
    private String mUser;
    private SFAuthType mStep;
    private String mCode;

    public SFAuthEntry(SFSecuritySDK sdk) {
        mSdk = sdk;
    }

    public static SFSDKType getServerType() {
        return sServerType;
    }

    public static synchronized void endSession(String session) {
        sSessions.remove(session);
    }

    /**
     * Issues a verification code for the session's user.
     * @return the code, or null when the session is not signed in
     */
    public static synchronized String issueVerifyCode(String session) {
        String user = sSessions.get(session);
        if (user == null) {
            return null;
        }
        String code = newCode();
        sVerifyCodes.put(user, code);
        SFLogN.info(TAG, "verify code sent to " + user);
        return code;
    }

    /** Accepts only the code issued for the session's user, once. */
    public static synchronized SFBaseMessage checkVerifyCode(String session, String code) {
        String user = sSessions.get(session);
        if (user == null) {
            return new SFBaseMessage(SFErrorCode.SF_ERROR_SESSION_INVALID.value(), "session错误！", "");
        }
        if (code == null || !code.equals(sVerifyCodes.get(user))) {
            return new SFBaseMessage(SFErrorCode.SF_ERROR_RAND_CODE_ERROR.value(), "验证码错误", "");
        }
        sVerifyCodes.remove(user);
        return new SFBaseMessage(0, "", "");
    }

    public synchronized void startPrimaryAuth(String url, SFAuthType type, Map<String, String> data, SFAuthMode mode) {
        mUrl = url;
        mMode = mode;
        mStep = null;
        if (mode == SFAuthMode.ForgetPwdAuth || mode == SFAuthMode.PrimarySmsAuth) {
            mUser = data.get("sms_phone");
            nextStep("sms");
            return;
        }
        if (type == SFAuthType.AUTH_TYPE_EXDINGTALK) {
            mUser = sDingTalkCodes.get(data.get("authCode"));
            if (mUser == null) {
                failed(SFErrorCode.SF_ERROR_AUTH_PASSWORD_ERROR, "钉钉授权码无效");
            } else {
                loginSuccess(null);
            }
            return;
        }
        String user;
        if (type == SFAuthType.AUTH_TYPE_CERTIFICATE) {
            user = certUser(data.get("svpn_cert_path"), data.get("svpn_cert_password"));
            if (user == null) {
                return;
            }
        } else if (type == SFAuthType.AUTH_TYPE_PASSWORD) {
            user = data.get("svpn_name");
            String[] account = sAccounts.get(user);
            if (account == null || !account[0].equals(data.get("svpn_password"))) {
                failed(SFErrorCode.SF_ERROR_AUTH_PASSWORD_ERROR, "用户名或密码错误");
                return;
            }
        } else {
            failed(SFErrorCode.SF_ERROR_AUTH_TYPE_UNSUPPORT, "不支持的认证方式");
            return;
        }
        mUser = user;
        if (mode == SFAuthMode.CommonHttpsAuth) {
            mSdk.onRequestResult(new SFBaseMessage(0, "ok", url));
            return;
        }
        nextStep(sAccounts.get(user)[1]);
    }

    public synchronized void startPrimaryAuth(String url, String path, Map<String, String> data, SFAuthMode mode) {
        if ("/por/login_dingtalk.csp".equals(path)) {
            startPrimaryAuth(url, SFAuthType.AUTH_TYPE_EXDINGTALK, data, mode);
            return;
        }
        mMode = mode;
        failed(SFErrorCode.SF_ERROR_AUTH_TYPE_UNSUPPORT, "不支持的认证路径: " + path);
    }

    public synchronized void startSessionAuth(String url, String session) {
        mUrl = url;
        mMode = SFAuthMode.LoginAuth;
        synchronized (SFAuthEntry.class) {
            mUser = sSessions.get(session);
        }
        if (mUser == null) {
            failed(SFErrorCode.SF_ERROR_SESSION_INVALID, "session错误！");
            return;
        }
        loginSuccess(session);
    }

    public synchronized void doSecondaryAuth(SFAuthType type, Map<String, String> data) {
        SFAuthType step = mStep;
        if (step == SFAuthType.AUTH_TYPE_RAND && type == step) {
            if (mCode.equals(data.get("svpn_rand_code"))) {
                loginSuccess(null);
            } else {
                failed(SFErrorCode.SF_ERROR_RAND_CODE_ERROR, "验证码错误");
            }
        } else if (step == SFAuthType.AUTH_TYPE_SMS && type == step) {
            if (mCode.equals(data.get("sms_code"))) {
                loginSuccess(null);
            } else {
                failed(SFErrorCode.SF_ERROR_SMS_CODE_ERROR, "短信验证码错误");
            }
        } else if (step == SFAuthType.AUTH_TYPE_PURE_BIND_AUTH_DEVICE
                && (type == SFAuthType.AUTH_TYPE_APPLY_BIND_AUTH_DEVICE || type == SFAuthType.AUTH_TYPE_AUTH_CHECK)) {
            Integer status;
            synchronized (SFAuthEntry.class) {
                status = sApplyStatus.get(mUser);
                if (type == SFAuthType.AUTH_TYPE_APPLY_BIND_AUTH_DEVICE && status == null) {
                    sApplyStatus.put(mUser, SFApplyStatus.Approvaling.intValue());
                } else if (type == SFAuthType.AUTH_TYPE_APPLY_BIND_AUTH_DEVICE) {
                    failed(SFErrorCode.SF_ERROR_BIND_DEVICE_APPLIED, "已提交过绑定申请");
                    return;
                }
            }
            mSdk.onAuthProgress(SFAuthType.AUTH_TYPE_APPLY_BIND_AUTH_DEVICE, deviceMessage());
        } else if (step == SFAuthType.AUTH_TYPE_UNBIND_AUTH_DEVICE && type == step) {
            loginSuccess(null);
        } else {
            failed(SFErrorCode.SF_ERROR_AUTH_STEP_INVALID, "当前无此认证步骤: " + type);
        }
    }

    public synchronized void reGetRandCode(SFRegetRandCodeListener listener) {
        if (listener == null) {
            return;
        }
        if (mStep == SFAuthType.AUTH_TYPE_RAND) {
            mCode = newCode();
            listener.onRegetRandCode(new SFRandCodeMessage(0, "", mUrl, captchaImage(mCode)));
        } else {
            listener.onRegetRandCode(stepInvalid());
        }
    }

    public synchronized void reGetSmsCode(SFRegetSmsListener listener) {
        if (listener == null) {
            return;
        }
        if (mStep == SFAuthType.AUTH_TYPE_SMS) {
            mCode = newCode();
            SFLogN.info(TAG, "sms code sent to " + mUser);
            listener.onRegetSmsCode(new SFBaseMessage(0, "", mUrl));
        } else {
            listener.onRegetSmsCode(stepInvalid());
        }
    }

    public void reGetSmsCodeWithAuthId(String authId, SFRegetSmsListener listener) {
        reGetSmsCode(listener);
    }

    public synchronized SFAuthStatus getAuthStatus() {
        return mStatus;
    }

    /**
     * @return the code of the current captcha or SMS challenge, as the user reads it
     */
    public synchronized String getChallengeCode() {
        return mCode;
    }

    public synchronized void cancel() {
        mStep = null;
        mCode = null;
        mStatus = SFAuthStatus.AuthStatusNone;
    }

    /**
     * Changes the password of the session's user.
     */
    public SFBaseMessage resetPassword(String session, String oldPassword, String newPassword) {
        synchronized (SFAuthEntry.class) {
            String[] account = sAccounts.get(sSessions.get(session));
            if (account == null) {
                return new SFBaseMessage(SFErrorCode.SF_ERROR_NOT_ONLINE.value(), "未登录", "");
            }
            if (!account[0].equals(oldPassword)) {
                return new SFBaseMessage(SFErrorCode.SF_ERROR_AUTH_PASSWORD_ERROR.value(), "原密码错误", "");
            }
            account[0] = newPassword;
        }
        return new SFBaseMessage(0, "", "");
    }

    private void nextStep(String step) {
        switch (step) {
            case "rand":
                mStep = SFAuthType.AUTH_TYPE_RAND;
                mCode = newCode();
                mSdk.onAuthProgress(mStep, new SFRandCodeMessage(0, "", mUrl, captchaImage(mCode)));
                break;
            case "sms":
                mStep = SFAuthType.AUTH_TYPE_SMS;
                mCode = newCode();
                SFLogN.info(TAG, "sms code sent to " + mUser);
                mSdk.onAuthProgress(mStep, new SFBaseMessage(0, "", mUrl));
                break;
            case "bind":
                mStep = SFAuthType.AUTH_TYPE_PURE_BIND_AUTH_DEVICE;
                mSdk.onAuthProgress(SFAuthType.AUTH_TYPE_APPLY_BIND_AUTH_DEVICE, deviceMessage());
                break;
            case "unbind":
                mStep = SFAuthType.AUTH_TYPE_UNBIND_AUTH_DEVICE;
                mSdk.onAuthProgress(mStep, deviceMessage());
                break;
            default:
                loginSuccess(null);
        }
    }

    /**
     * Opens the PKCS#12 key store with its password.
     * @return the account that its certificate's CN names, or null once the failure is reported
     */
    private String certUser(String path, String password) {
        try (InputStream in = new FileInputStream(path)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password.toCharArray());
            for (String alias : Collections.list(store.aliases())) {
                X509Certificate cert = (X509Certificate) store.getCertificate(alias);
                for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
                    if (rdn.getType().equalsIgnoreCase("CN") && sAccounts.containsKey(rdn.getValue().toString())) {
                        return rdn.getValue().toString();
                    }
                }
            }
            failed(SFErrorCode.SF_ERROR_AUTH_PASSWORD_ERROR, "证书用户不存在");
        } catch (IOException e) {
            failed(SFErrorCode.SF_ERROR_AUTH_PASSWORD_ERROR,
                    e.getCause() instanceof UnrecoverableKeyException ? "证书密码错误" : "证书无法读取");
        } catch (GeneralSecurityException | javax.naming.InvalidNameException e) {
            failed(SFErrorCode.SF_ERROR_AUTH_PASSWORD_ERROR, "证书无法读取");
        }
        return null;
    }

    private void loginSuccess(String session) {
        mStep = null;
        mCode = null;
        mStatus = SFAuthStatus.AuthStatusAuthOk;
        if (session == null) {
            session = UUID.randomUUID().toString();
            synchronized (SFAuthEntry.class) {
                sSessions.put(session, mUser);
            }
        }
        mSdk.getSandboxEntry().onLogin(mUser);
        mSdk.onLoginSuccess(mUrl, session);
        mSdk.requestAccountLogs(mUser);
    }

    private void failed(SFErrorCode code, String msg) {
        SFBaseMessage message = new SFBaseMessage(code.value(), msg, "");
        if (mMode == SFAuthMode.CommonHttpsAuth) {
            mSdk.onRequestResult(message);
        } else {
            mSdk.onAuthFailed(message);
        }
    }

    private SFBaseMessage stepInvalid() {
        return new SFBaseMessage(SFErrorCode.SF_ERROR_AUTH_STEP_INVALID.value(), "当前无此认证步骤", "");
    }

    private SFAuthDeviceMessage deviceMessage() {
        Integer status;
        synchronized (SFAuthEntry.class) {
            status = sApplyStatus.get(mUser);
        }
        AuthDeviceInfo info = new AuthDeviceInfo(Build.MODEL, Build.FINGERPRINT, "android",
                new AuthDeviceInfo.ApplyInfo(status == null ? 0 : status));
        return new SFAuthDeviceMessage(0, "", mUrl, info);
    }

    private static String newCode() {
        return String.format("%04d", RANDOM.nextInt(10000));
    }

    private static byte[] captchaImage(String code) {
        Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(32);
        canvas.drawText(code, 16, 36, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
