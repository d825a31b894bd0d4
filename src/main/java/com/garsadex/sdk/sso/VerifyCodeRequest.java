package com.garsadex.sdk.sso;

import android.text.TextUtils;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.base.SFBaseMessage;

/**
 * 向网关校验单点登录的验证码
 */
public class VerifyCodeRequest {

    public final String twfId;
    public final String code;
    public String errorMessage;

    /**
     * @param twfId 会话，为空时用SDK当前登录的会话
     */
    public VerifyCodeRequest(String twfId, String code) {
        this.twfId = twfId;
        this.code = code;
    }

    /**
     * 发送校验请求（耗时，不要在主线程调用）
     * @return 验证码是否正确
     */
    public boolean verify() {
        SFSecuritySDK sdk = SFSecuritySDKFactory.getInstance().getSecuritySDK();
        if (sdk == null) {
            throw new IllegalStateException("security sdk not init");
        }
        // A null or empty twfId falls back to the SDK's current session, so callers may pass
        // either to mean "current session".
        String session = TextUtils.isEmpty(twfId) ? sdk.getSession() : twfId;
        SFBaseMessage result = sdk.checkVerifyCode(session, code);
        // errorMessage is overwritten on every call, also when the code is correct; only an
        // mErrCode of 0 counts as correct.
        errorMessage = result.mErrStr;
        return result.mErrCode == 0;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
