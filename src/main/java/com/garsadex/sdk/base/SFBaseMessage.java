package com.garsadex.sdk.base;

/**
 * SDK回调消息
 */
public class SFBaseMessage {

    /** 错误码，0为成功 */
    public long mErrCode;

    /** 错误信息 */
    public String mErrStr;

    /** 服务器信息 */
    public String mServerInfo;

    /** 当前认证方式 */
    public SFAuthType currentAuthType = SFAuthType.AUTH_TYPE_UNKNOWN;

    public SFBaseMessage(long errCode, String errStr, String serverInfo) {
        mErrCode = errCode;
        mErrStr = errStr;
        mServerInfo = serverInfo;
    }

    /**
     * An unknown int, e.g. 99, sets currentAuthType to AUTH_TYPE_UNKNOWN, as does the
     * three-argument constructor.
     */
    public SFBaseMessage(long errCode, int authType, String errStr, String serverInfo) {
        this(errCode, errStr, serverInfo);
        currentAuthType = SFAuthType.valueOf(authType);
    }

    @Override
    public String toString() {
        // Prints the runtime class name, so subclasses such as SFAuthDeviceMessage show their own
        // name.
        return getClass().getSimpleName() + "{" +
                "mErrCode=" + mErrCode +
                ", mErrStr='" + mErrStr + '\'' +
                ", mServerInfo='" + mServerInfo + '\'' +
                ", currentAuthType=" + currentAuthType +
                '}';
    }
}
