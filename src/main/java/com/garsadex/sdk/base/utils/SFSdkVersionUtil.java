/*
 * Compares a five-part dotted SDK version passed in by the injecting side with the app's own
 * version. It also reads the injected version from the host package's manifest meta-data and
 * returns an empty string whenever it cannot.
 */
package com.garsadex.sdk.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.sdk.utils.SFLogN;

/**
 * 注释：Sdk版本信息Utils
 */
public class SFSdkVersionUtil {

    public static final String TAG = "SFSdkVersionUtil";

    /**
     * @param injectBaseVer  第三方传下来的版本号
     * @param localVer  App中设置的版本号
     * @return 0 表示两个版本相等
     * 1 表示第三方版本 大于 App的版本，或版本号非法
     * -1 表示第三方版本 小于 App的版本，或第三方版本号为空
     * @brief  比较第三方版本与App中设置的版本
     */
    public static int compareInjectSdkVersion(String injectBaseVer, String localVer){
        // The injected version is checked first, so when both strings are empty the result is -1,
        // not 1.
        if (TextUtils.isEmpty(injectBaseVer)) {
            return -1;
        }

        //当传过来的版本号null或者""的时候，返回1
        if (TextUtils.isEmpty(localVer)){
            return 1;
        }

        //版本号相同
        if (injectBaseVer.equals(localVer)){
            return 0;
        }

        // The dot is escaped because split takes a regular expression, and a plain "." would match
        // every character.
        String[] injectVers = injectBaseVer.split("\\.");
        String[] localVers = localVer.split("\\.");
        //第三方版本号或者本地版本号非法的时候，返回1
        if (localVers.length != 5) {
            return 1;
        }
        if (injectVers.length != 5){
            return 1;
        }

        // Parts are compared as numbers, and the first difference decides. For "1.2.10.0.0"
        // against "1.2.9.0.0", 10 > 9 gives 1, where a string comparison would call it smaller.
        for (int i = 0; i < injectVers.length; i++){
            int thisV = convertToInt(injectVers[i]);
            int thatV = convertToInt(localVers[i]);
            //相等
            if (thisV == thatV){
                continue;
            }
            //大于
            if (thisV > thatV){
                return 1;
            } else {
                //小于
                return -1;
            }
        }
        // Reached when the strings differ but every part is numerically equal, for example
        // "1.02.0.0.0" and "1.2.0.0.0".
        return 0;
    }

    /**
     * A part that is not a number is logged and counts as 0, so "1.x.0.0.0" equals "1.0.0.0.0".
     */
    public static int convertToInt(String s) {
        int i = 0;
        try {
            i  = Integer.parseInt(s);
        } catch (Exception e){
            SFLogN.error2(TAG, "parseInt error.", "s is " + s, e);
        }
        return i;
    }

    /**
     * @brief 获取当前客户端版本注入sdk的版本号
     * @param ctx 上下文
     * @param pkgName 客户端包名
     */
    public static String getCurrentInjectSdkVersion(Context ctx, String pkgName) {
        if (ctx == null || TextUtils.isEmpty(pkgName)) {
            SFLogN.warn2(TAG, "can not getCurrentInjectSdkVersion.", "context or packageName is empty");
            return "";
        }

        try {
            Bundle metaData = ctx.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                SFLogN.warn2(TAG, "getMetaData failed", "getApplicationInfo ret null, pkgname:" + pkgName);
                return "";
            }

            // 从application节点的meta-data中读取key:com.garsadex.inject.easyapp_sdk_version，没有则返回空
            return metaData.getString("com.garsadex.inject.easyapp_sdk_version", "");
        } catch (Exception e) {
            SFLogN.error2(TAG,"getMetaData failed","exception occured,msg:" + e.getMessage());
            return "";
        }
    }

}
