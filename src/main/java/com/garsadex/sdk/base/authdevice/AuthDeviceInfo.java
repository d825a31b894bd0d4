package com.garsadex.sdk.base.authdevice;

import java.io.Serializable;

/**
 * 可信终端设备信息
 */
public class AuthDeviceInfo implements Serializable {

    /** 设备名 */
    public String mDeviceName;

    /** 设备标识 */
    public String mDeviceId;

    /** 系统类型，如android */
    public String mOsType;

    /**
     * May be null, which toString prints as "null". Its type must stay Serializable so this object
     * can be serialized.
     */
    private final ApplyInfo mLastApplyInfo;

    public AuthDeviceInfo(String deviceName, String deviceId, String osType, ApplyInfo lastApplyInfo) {
        mDeviceName = deviceName;
        mDeviceId = deviceId;
        mOsType = osType;
        mLastApplyInfo = lastApplyInfo;
    }

    /**
     * @return 最近一次绑定申请
     */
    public ApplyInfo getLastApplyInfo() {
        return mLastApplyInfo;
    }

    /**
     * 绑定申请
     */
    public static class ApplyInfo implements Serializable {

        /** 申请状态，见SFApplyStatus，0为未申请 */
        private final int mStatus;

        public ApplyInfo(int status) {
            mStatus = status;
        }

        public int getStatus() {
            return mStatus;
        }
    }

    @Override
    public String toString() {
        // Prints only the status of the last application, not the whole ApplyInfo.
        return "AuthDeviceInfo{" +
                "mDeviceName='" + mDeviceName + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mOsType='" + mOsType + '\'' +
                ", lastApplyStatus=" + (mLastApplyInfo == null ? "null" : mLastApplyInfo.getStatus()) +
                '}';
    }
}
