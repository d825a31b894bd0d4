/*
 * Holds an address the user entered together with the SDK type parsed from it. The constructor
 * turns the integer type into an SFSDKType through SFSDKType.valueOf.
 */
package com.garsadex.sdk.base.serverselector;

import com.garsadex.sdk.base.SFSDKType;

public class ServerInfo {
    public String inputUrl;     //用户输入的地址
    public SFSDKType type;      //输入地址解析出的类型

    public ServerInfo(String input_url, int type) {
        this.inputUrl = input_url;
        this.type = SFSDKType.valueOf(type);
    }

    @Override
    public String toString(){
        return "ServerInfo{" +
                "inputUrl='" + inputUrl + '\'' +
                ", type=" + type +
                '}';
    }
}
