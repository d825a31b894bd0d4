/*
 * Decides whether the host app's manifest meta-data declares a capability key. The host package
 * comes from the "host_data" value read through StoreInfoManager and falls back to a fixed package
 * name when that value is empty. The two public checks differ only in the key they look for. Both
 * report false on any error.
 */
package com.garsadex.sdk.checker;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.utils.SFLogN;

public class ClientChecker {
    public static final String TAG = "ClientChecker";
    public static final String MAIN_APP_APPLOCK_META_DATA_KEY = "SFAbility.applock";
    public static final String MAIN_APP_REBUILD_META_DATA_KEY = "SFAbility.rebuild";

    /**
     * 检测atrust是否有rebuild 策略。
     * @return 是否有rebuild策略
     */
    public static boolean isATrustHasRebuildStrategy(){
            // An empty host_data yields the fixed package name. The same fallback expression is
            // evaluated twice, once for the log line and once for the lookup.
            String atrustPkgName = StoreInfoManager.getInstance().getMetaData(GarsadexCore.getContext(),"host_data");
            SFLogN.info(TAG, "isATrustHasRebuildStrategy, hostAppPkgName: " + (TextUtils.isEmpty(atrustPkgName) ? HOST_APP_ATRUST_PACKAGE_NAME : atrustPkgName));
            return isHostAppHasStrategy(TextUtils.isEmpty(atrustPkgName) ? HOST_APP_ATRUST_PACKAGE_NAME : atrustPkgName, ClientChecker.MAIN_APP_REBUILD_META_DATA_KEY);
    }

    public static final String HOST_APP_ATRUST_PACKAGE_NAME = "com.garsadex.atrust";

    /**
     * 检测宿主App是否有applock策略，宿主包名取host_data，为空时取atrust的包名
     * @return 是否有applock策略
     */
    public static boolean isATrustHasStrategy(){
            String host_pkg = StoreInfoManager.getInstance().getMetaData(GarsadexCore.getContext(),"host_data");
            String atrustPkgName = TextUtils.isEmpty(host_pkg) ? HOST_APP_ATRUST_PACKAGE_NAME : host_pkg;
            SFLogN.info(TAG, "isATrustHasStrategy, hostAppPkgName: " + atrustPkgName);
            return isHostAppHasStrategy(atrustPkgName, MAIN_APP_APPLOCK_META_DATA_KEY);
    }

    /**
     * 判断指定的宿主app的元数据中是否包含指定key
     * @param hostAppPkgName 宿主包名
     * @param metaDataKey 元数据key
     * @return 是否包含该key，出错时返回false
     */
    public static boolean isHostAppHasStrategy(String hostAppPkgName, String metaDataKey){
        SFLogN.info(TAG, "start isMainAppHasStrategy");
        try {
            PackageManager pm = GarsadexCore.getContext().getPackageManager();

            ApplicationInfo appInfo = pm.getApplicationInfo(hostAppPkgName,PackageManager.GET_META_DATA);

            Bundle metaData = appInfo.metaData;
            // Only the key's presence counts, not its value. A package that is not installed, or
            // has no meta-data, throws inside the try and yields false.
            return metaData.containsKey(metaDataKey);
        } catch (Exception e) {
            SFLogN.error2(TAG, "isMainAppHasStrategy failed", e.getMessage());
        }
        return false;
    }
}
