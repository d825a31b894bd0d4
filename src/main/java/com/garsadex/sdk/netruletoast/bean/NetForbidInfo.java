/*
 * Holds the details of one blocked connection, filled by Gson from the JSON that
 * NetRuleToastManager receives. Default Gson matches JSON keys to these field names exactly. A key
 * that is absent leaves its default: null for strings, 0 for ints, false for toastSwitch. For
 * example, {"forbidPort":443} yields forbidPort 443, with forbidAddress and appName null.
 */
package com.garsadex.sdk.netruletoast.bean;

public class NetForbidInfo {
    public String appName;//应用名称
    public String forbidAddress;//被拦截的应用地址
    public int forbidPort;//应用地址端口
    public String sdpcUrl;//sdpc访问地址
    public boolean toastSwitch;//配置提示开关
    public int accessLevel;//当前隧道动态中未信任等级


    public int getAccessLevel() {
        return accessLevel;
    }

    public boolean isToastSwitch() {
        return toastSwitch;
    }

    public String getAppName() {
        return appName;
    }

    public String getForbidAddress() {
        return forbidAddress;
    }

    public int getForbidPort() {
        return forbidPort;
    }

    public String getSdpcUrl() {
        return sdpcUrl;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setForbidAddress(String forbidAddress) {
        this.forbidAddress = forbidAddress;
    }

    public void setForbidPort(int forbidPort) {
        this.forbidPort = forbidPort;
    }

    public void setSdpcUrl(String sdpcUrl) {
        this.sdpcUrl = sdpcUrl;
    }

    public void setToastSwitch(boolean toastSwitch) {
        this.toastSwitch = toastSwitch;
    }

    /**
     * Lists every field in declaration order, with the string fields wrapped in single quotes and
     * a null field printed as null.
     */
    @Override
    public String toString() {
        return "NetForbidInfo{" +
                "appName='" + appName + '\'' +
                ", forbidAddress='" + forbidAddress + '\'' +
                ", forbidPort=" + forbidPort +
                ", sdpcUrl='" + sdpcUrl + '\'' +
                ", toastSwitch=" + toastSwitch +
                ", accessLevel=" + accessLevel +
                '}';
    }
}
