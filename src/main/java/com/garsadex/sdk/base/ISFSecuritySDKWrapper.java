package com.garsadex.sdk.base;

import android.content.Context;

import com.garsadex.sdk.entry.SFLaunchEntry;

import java.util.Map;

/**
 * SDK对外接口
 */
public interface ISFSecuritySDKWrapper {

    /**
     * The trusted-terminal pages pass an empty map, not null, when a step carries no data.
     */
    void doSecondaryAuth(SFAuthType authType, Map<String, String> authData);

    void cancelAuth();

    void startPasswordAuth(String url, String userName, String password);

    void startCertAuth(String url, String certPath, String certPassword);

    void startExclusiveDingTalkAuth(String url, Map<String, String> authData);

    void startPrimaryForgetPwdAuth(String url);

    void startPrimarySmsAuth(String url, String phone);

    void startThirdAuth(String url, Map<String, String> authData);

    void startPrimaryAuth(String url, String authPath, String userContent);

    void startSessionAuth(String url, String session);

    void commonHttpsRequest(String url, String userName, String password, SFCommonHttpsRequestListener callback);

    String packLog(String appUrl);

    void uploadLog(String content);

    void reUploadLog(String uuid);

    void refuseUploadLog(String uuid);

    void regetRandCode(SFRegetRandCodeListener listener);

    void regetSmsCode(SFRegetSmsListener listener);

    void regetSmsCodeWidthAuthId(String authId,SFRegetSmsListener listener);

    boolean needProcess(String url);

    boolean allowResetPassword();

    String getSession();

    void resetPassword(String oldpswd, String newpswd, SFResetPasswordListener listener);

    void getPswStrategy(SFGetPswStrategyListener listener);

    boolean startAutoTicket();

    void setAuthResultListener(SFAuthResultListener listener);

    void setAppLaunchListener(SFLaunchEntry.SFAppLaunchListener listener);

    void registerLogoutListener(SFLogoutListener listener);

    void setUploadLogListener(SFUploadLogListener listener);

    void setGenericNotificationListener(SFGenericNotificationListener notificationListener);

    void setTrustDeviceListener(SFTrustDeviceListener trustDeviceListener);

    void unregisterLogoutListener(SFLogoutListener listener);

    void clearLogoutListeners();

    void setTunnelStatusListener(SFTunnelStatusListener listener);

    /**
     * TrustTerminalManager takes its SDP branch only when this and the trust-terminal option both
     * hold.
     */
    boolean isSDPServer();

    void logout();

    SFAuthStatus getAuthStatus();

    void clearApplicationData(Context context);

    boolean isNeedMigrateData(Context context);

    void doMigrateSandBoxData(Context context);

    void setWhiteAppList(String[] whiteAppList, String[] whiteSignatureList);

    String[] getWhiteAppList();

    String[] getWhiteSignatureList();

    boolean setNetworkWhitelist(String whitelist);

    boolean updateConfig(String config);

    boolean updatePolicy(String policy);

    /**
     * Values are strings; the trusted-terminal switch uses "1" for on.
     */
    void setSDKOptions(SFSDKOptions option, String value);

    String getSdkVersion();

    String getSDKLogDir();

    /**
     * TrustTerminalManager compares the result with TextUtils.equals, so a null result counts as
     * off.
     */
    String getSDKOptions(SFSDKOptions option);

    void enableDebugLog(boolean isDebugModel);

    boolean isDeviceRooted();

    void initSDK(Context context, SFSDKMode sdkMode, int sdkFlags, Map<SFSDKExtras, String> sdkExtras);

    boolean isKeyguardSecure(Context context);

    boolean isRunOnEmulator();
}
