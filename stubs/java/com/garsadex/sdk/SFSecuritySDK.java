/*
 * Stand-in for the security SDK's closed core (in the product a native engine talking to a
 * zero-trust gateway). It keeps the listeners that it is given and answers them from its input;
 * the gateway's accounts and server type come from stubs/resources/garsadex_gateway.txt (see
 * entry.SFAuthEntry). loadSDK loads the stand-in native library and starts GarsadexCore.
 */
package com.garsadex.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFCommonHttpsRequestListener;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFGenericNotificationListener;
import com.garsadex.sdk.base.SFGetPswStrategyListener;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFOnlineResultListener;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.garsadex.sdk.base.SFTrustDeviceListener;
import com.garsadex.sdk.base.SFTunnelStatus;
import com.garsadex.sdk.base.SFUploadLogListener;
import com.garsadex.sdk.entry.SFAuthEntry;
import com.garsadex.sdk.entry.SFDiagnosisEntry;
import com.garsadex.sdk.entry.SFEnhanceAuthEntry;
import com.garsadex.sdk.entry.SFLaunchEntry;
import com.garsadex.sdk.entry.SFLineEntry;
import com.garsadex.sdk.entry.SFMultiProcessesEntry;
import com.garsadex.sdk.entry.SFOnlineEntry;
import com.garsadex.sdk.entry.SFSandboxEntry;
import com.garsadex.sdk.entry.SFTunnelEntry;
import com.garsadex.sdk.utils.SFLogN;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SFSecuritySDK {

    private static final String TAG = "SFSecuritySDK";

    /** Log tasks that the gateway asked for: uuid to uploaded. */
    private static final Map<String, Boolean> sLogTasks = new HashMap<>();
    /** Accounts whose data asks for logs ("logs USER CODE TITLE CONTENT" lines): user to the fields. */
    private static final Map<String, String[]> sLogRequests = new HashMap<>();
    /** Log tasks whose uploads the gateway breaks off: uuid to the error code. */
    private static final Map<String, Integer> sLogErrors = new HashMap<>();
    /** Bytes that the gateway takes per LOG_PART_MS. */
    private static final int LOG_PART = 16;
    private static final long LOG_PART_MS = 200;

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SFSecuritySDK.class.getClassLoader().getResourceAsStream("garsadex_gateway.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+", 5);
                if (f[0].equals("logs")) {
                    // one task per account, asked for at each of its logins
                    String uuid = logTaskOf(f[1]);
                    sLogRequests.put(f[1], f);
                    sLogTasks.put(uuid, false);
                    if (Integer.parseInt(f[2]) != 0) {
                        sLogErrors.put(uuid, Integer.parseInt(f[2]));
                    }
                }
            }
        } catch (Exception e) {
            SFLogN.error2(TAG, "load gateway data failed", "", e);
        }
    }

    private static String logTaskOf(String user) {
        return UUID.nameUUIDFromBytes(("logs " + user).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private final List<SFLineResultListener> mLineListeners = new CopyOnWriteArrayList<>();
    private SFAuthResultListener mAuthListener;
    private SFLogoutListener mLogoutListener;
    private SFOnlineResultListener mOnlineListener;
    private SFUploadLogListener mUploadLogListener;
    private SFCommonHttpsRequestListener mHttpsListener;
    private SFGenericNotificationListener mNotificationListener;
    private SFTrustDeviceListener mTrustDeviceListener;

    private SFSDKType mSdkType = SFSDKType.SDK_TYPE_UNKNOWN;
    private int mFlags = 0;
    private long mNativePtr = 0;
    private SFLineEntry mLineEntry;
    private SFAuthEntry mAuthEntry;
    private SFLaunchEntry mLaunchEntry;
    private SFTunnelEntry mTunnelEntry;
    private SFOnlineEntry mOnlineEntry;
    private SFSandboxEntry mSandboxEntry;
    private final Map<SFSDKOptions, String> mOptions = new HashMap<>();
    private String[] mWhiteAppList;
    private String[] mWhiteSignatureList;
    private String mNetworkWhitelist;
    private String mSession = "";

    public static void loadSDK(Context context, SFSDKMode mode, int flags, Map<SFSDKExtras, String> extras) {
        SFLogN.info(TAG, "loadSDK, mode: " + mode + ", flags: " + flags);
        System.loadLibrary("sfsdk");
        GarsadexCore.init(context);
    }

    public static boolean isSpaSeedExist(String url) {
        return false;
    }

    public static void setSpaConfig(String config, SFSetSpaConfigListener listener) {
        if (listener != null) {
            listener.onSetSpaConfig(new SFBaseMessage(0, "", ""));
        }
    }

    /**
     * Writes a log pack under the SDK log directory and returns its path.
     */
    public static String packLog(String appUrl) {
        File pack = new File(getSDKLogDir(), "sdk_log_" + System.currentTimeMillis() + ".txt");
        try (FileWriter out = new FileWriter(pack)) {
            out.write("sdkVersion=" + getSdkVersion() + "\nappUrl=" + appUrl + "\npackage=" + GarsadexCore.getPackageName() + "\n");
        } catch (IOException e) {
            SFLogN.error2(TAG, "packLog failed", pack.getPath(), e);
            return "";
        }
        return pack.getPath();
    }

    public static String getSdkVersion() {
        return "1.0.0.0.0";
    }

    public static String getSDKLogDir() {
        File dir = new File(GarsadexCore.getContext().getCacheDir(), "sdk_log");
        dir.mkdirs();
        return dir.getPath();
    }

    public static void enableDebugLog(boolean enable) {
        SFLogN.info(TAG, "enableDebugLog: " + enable);
    }

    public void initSDK(Context context, SFSDKType type, SFSDKMode mode, int flags, Map<SFSDKExtras, String> extras) {
        mSdkType = type;
        mFlags = flags;
        mNativePtr = SFCoreNative.attach(this);
        mLineEntry = new SFLineEntry(mNativePtr);
        mAuthEntry = new SFAuthEntry(this);
        mLaunchEntry = new SFLaunchEntry();
        mTunnelEntry = new SFTunnelEntry();
        mOnlineEntry = new SFOnlineEntry();
        mSandboxEntry = new SFSandboxEntry();
    }

    public void cancel() {
        if (mAuthEntry != null) {
            mAuthEntry.cancel();
        }
    }

    public void unInit() {
        SFCoreNative.detach(mNativePtr);
        mLineListeners.clear();
        mAuthListener = null;
        mLogoutListener = null;
        mOnlineListener = null;
        mUploadLogListener = null;
        mHttpsListener = null;
        mNotificationListener = null;
        mTrustDeviceListener = null;
    }

    public void logout() {
        SFAuthEntry.endSession(mSession);
        mSession = "";
        mAuthEntry.cancel();
        mOnlineEntry.setOnline(false);
        if (mLogoutListener != null) {
            mLogoutListener.onLogout(SFLogoutType.LOGOUT_TYPE_USER, new SFBaseMessage(0, "", ""));
        }
        if (mTunnelEntry.mExitListener != null) {
            mTunnelEntry.mExitListener.onTunnelExit();
        }
    }

    public void registerLineResultListener(SFLineResultListener listener) {
        mLineListeners.add(listener);
    }

    public void unRegisterLineResultListener(SFLineResultListener listener) {
        mLineListeners.remove(listener);
    }

    void selectLine(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        for (SFLineResultListener listener : mLineListeners) {
            if (TextUtils.isEmpty(host)) {
                listener.onSelectLineFailed(new SFBaseMessage(SFErrorCode.SF_ERROR_SELECT_LINE_FAILED.value(), "选路失败", ""));
            } else {
                listener.onSelectLineSuccess(url);
            }
        }
    }

    public void setAuthResultListener(SFAuthResultListener listener) {
        mAuthListener = listener;
    }

    public void setLogoutListener(SFLogoutListener listener) {
        mLogoutListener = listener;
    }

    public void setOnlineListener(SFOnlineResultListener listener) {
        mOnlineListener = listener;
    }

    public void setUploadLogListener(SFUploadLogListener listener) {
        mUploadLogListener = listener;
    }

    public void setCommonHttpsRequestListener(SFCommonHttpsRequestListener listener) {
        mHttpsListener = listener;
    }

    public void setGenericNotificationListener(SFGenericNotificationListener listener) {
        mNotificationListener = listener;
    }

    public void setTrustDeviceListener(SFTrustDeviceListener listener) {
        mTrustDeviceListener = listener;
    }

    public void setOption(SFSDKOptions option, String value) {
        mOptions.put(option, value);
    }

    public void setWhiteAppList(String[] whiteAppList, String[] whiteSignatureList) {
        mWhiteAppList = whiteAppList;
        mWhiteSignatureList = whiteSignatureList;
    }

    public boolean setNetworkWhitelist(String whitelist) {
        mNetworkWhitelist = whitelist;
        return true;
    }

    public String getOption(SFSDKOptions option) {
        return mOptions.get(option);
    }

    public String[] getWhiteAppList() {
        return mWhiteAppList;
    }

    public String[] getWhiteSignatureList() {
        return mWhiteSignatureList;
    }

    public String getNetworkWhitelist() {
        return mNetworkWhitelist;
    }

    public void startSessionAuth(String url, String session) {
        mAuthEntry.startSessionAuth(url, session);
    }

    /** Answers of the auth entry, handed to the listeners that the SDK keeps. */
    public void onAuthFailed(SFBaseMessage message) {
        if (mAuthListener != null) {
            mAuthListener.onAuthFailed(message);
        }
    }

    public void onAuthProgress(SFAuthType nextType, SFBaseMessage message) {
        if (mAuthListener != null) {
            mAuthListener.onAuthProgress(nextType, message);
        }
    }

    public void onRequestResult(SFBaseMessage message) {
        if (mHttpsListener != null) {
            mHttpsListener.onRequestResult(message);
        }
    }

    public void onLoginSuccess(String url, String session) {
        mSession = session;
        SFBaseMessage authMessage = new SFBaseMessage(0, "", mSdkType + " " + url);
        if (mAuthListener != null) {
            mAuthListener.onAuthSuccess(authMessage);
        }
        mOnlineEntry.setOnline(true);
        if (mOnlineListener != null) {
            mOnlineListener.onOnlineSuccess(new SFBaseMessage(0, "", ""));
        }
        if (mTunnelEntry.mStateListener != null) {
            mTunnelEntry.mStateListener.onTunnelStatusChanged(SFTunnelStatus.TUNNEL_STATUS_CONNECTED);
        }
        if (mTunnelEntry.mControlListener != null) {
            mTunnelEntry.mControlListener.onTunnelStartFinish(authMessage);
        }
    }

    /**
     * Gateway side: the server asks this device for its logs.
     * @return the task's uuid
     */
    public String requestUploadLog(String title, String content) {
        String uuid = UUID.randomUUID().toString();
        synchronized (sLogTasks) {
            sLogTasks.put(uuid, false);
        }
        if (mUploadLogListener != null) {
            mUploadLogListener.onUploadLog(uuid, title, content, GarsadexCore.getPackageName());
        }
        return uuid;
    }

    /** Gateway side, after a login: asks for the logs of an account whose data asks for them. */
    public void requestAccountLogs(String user) {
        String[] request = sLogRequests.get(user);
        if (request != null && mUploadLogListener != null) {
            mUploadLogListener.onUploadLog(logTaskOf(user), request[3], request[4], GarsadexCore.getPackageName());
        }
    }

    public void uploadLog(String uuid) {
        upload(uuid, SFErrorCode.SF_ERROR_COLLECT_LOG_TASK_COMPLETE);
    }

    public void reUploadLog(String uuid) {
        upload(uuid, SFErrorCode.SF_ERROR_COLLECT_LOG_REUPLOAD_DISABLED);
    }

    private void upload(String uuid, SFErrorCode doneCode) {
        SFUploadLogListener listener = mUploadLogListener;
        Boolean done;
        synchronized (sLogTasks) {
            done = sLogTasks.get(uuid);
        }
        if (listener == null) {
            return;
        }
        if (done == null) {
            listener.onUploadLogFail(uuid, SFErrorCode.SF_ERROR_COLLECT_LOG_TASK_NOT_EXIST.value(), "日志任务不存在");
            return;
        }
        if (done) {
            listener.onUploadLogFail(uuid, doneCode.value(), "日志任务已完成");
            return;
        }
        listener.onUploadLogStart(uuid);
        int total = (int) new File(packLog(uuid)).length();
        Integer error;
        synchronized (sLogTasks) {
            error = sLogErrors.get(uuid);
        }
        sendLogPart(listener, uuid, Math.min(LOG_PART, total), total, error);
    }

    /** The gateway takes the pack part by part; a task with an error code is broken off after the first part. */
    private void sendLogPart(final SFUploadLogListener listener, final String uuid, final int current, final int total, final Integer error) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onUploadLogProgress(uuid, current, total);
                if (error != null) {
                    listener.onUploadLogFail(uuid, error, "日志上传中断");
                } else if (current < total) {
                    sendLogPart(listener, uuid, Math.min(current + LOG_PART, total), total, null);
                } else {
                    synchronized (sLogTasks) {
                        sLogTasks.put(uuid, true);
                    }
                    listener.onUploadLogSuccess(uuid);
                }
            }
        }, LOG_PART_MS);
    }

    public void refuseUploadLog(String uuid) {
        synchronized (sLogTasks) {
            sLogTasks.remove(uuid);
        }
    }

    public boolean needProcess(String uuid) {
        synchronized (sLogTasks) {
            return Boolean.FALSE.equals(sLogTasks.get(uuid));
        }
    }

    /**
     * Gateway side: sends the signed-in user a verification code for single sign-on.
     * @return the code, as the user reads it off the phone; null when no one is signed in
     */
    public String requestVerifyCode() {
        return SFAuthEntry.issueVerifyCode(mSession);
    }

    /** Checks a verification code that the gateway issued for the session's user. */
    public SFBaseMessage checkVerifyCode(String session, String code) {
        return SFAuthEntry.checkVerifyCode(session, code);
    }

    public boolean allowResetPassword() {
        return true;
    }

    public String getSession() {
        return mSession;
    }

    public boolean startAutoTicket() {
        return mOnlineEntry.isOnline();
    }

    public void resetPassword(String oldPassword, String newPassword, SFResetPasswordListener listener) {
        SFBaseMessage result = mAuthEntry.resetPassword(mSession, oldPassword, newPassword);
        if (listener != null) {
            listener.onResetPassword(result);
        }
    }

    public void getPswStrategy(SFGetPswStrategyListener listener) {
        listener.onGetPswStrategy(mOnlineEntry.isOnline() ? new SFBaseMessage(0, "", "")
                : new SFBaseMessage(SFErrorCode.SF_ERROR_NOT_ONLINE.value(), "未登录", ""));
    }

    public SFSDKType getSdkType() {
        return mSdkType;
    }

    public int getFlags() {
        return mFlags;
    }

    public SFLineEntry getLineEntry() {
        return mLineEntry;
    }

    public SFAuthEntry getAuthEntry() {
        return mAuthEntry;
    }

    public SFLaunchEntry getLaunchEntry() {
        return mLaunchEntry;
    }

    public SFTunnelEntry getTunnelEntry() {
        return mTunnelEntry;
    }

    public SFOnlineEntry getOnlineEntry() {
        return mOnlineEntry;
    }

    public SFSandboxEntry getSandboxEntry() {
        return mSandboxEntry;
    }

    /** Entries of the engine's parts behind native methods (SFNativeParts), with this SDK's pointer. */
    private SFEnhanceAuthEntry mEnhanceAuthEntry;
    private SFMultiProcessesEntry mMultiProcessesEntry;

    public long getSessionNativePtr() {
        return mNativePtr;
    }

    public synchronized SFEnhanceAuthEntry getEnhanceAuthEntry() {
        if (mEnhanceAuthEntry == null) {
            mEnhanceAuthEntry = new SFEnhanceAuthEntry(mNativePtr);
        }
        return mEnhanceAuthEntry;
    }

    public SFDiagnosisEntry getDiagnosisEntry() {
        return new SFDiagnosisEntry(mNativePtr);
    }

    public synchronized SFMultiProcessesEntry getMultiProcessesEntry() {
        if (mMultiProcessesEntry == null) {
            mMultiProcessesEntry = new SFMultiProcessesEntry(mNativePtr);
        }
        return mMultiProcessesEntry;
    }
}
