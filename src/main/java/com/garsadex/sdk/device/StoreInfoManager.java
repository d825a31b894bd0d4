package com.garsadex.sdk.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garsadex.sdk.utils.SFLogN;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用信息缓存
 */
public class StoreInfoManager {

    public static final String TAG = "StoreInfoManager";

    private static final StoreInfoManager INSTANCE = new StoreInfoManager();

    private final Map<String, String> mMetaDataCache = new HashMap<>();

    public static StoreInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void clearCache() {
        mMetaDataCache.clear();
    }

    /**
     * 读取本应用application节点的meta-data
     * @return 值，没有或出错时为""
     */
    public synchronized String getMetaData(Context context, String key) {
        // A missing key is cached as "", so each key is read from the manifest at most once while
        // it succeeds.
        String value = mMetaDataCache.get(key);
        if (value != null) {
            return value;
        }
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Non-string meta-data, such as an int or boolean, comes back through toString.
            Object o = metaData == null ? null : metaData.get(key);
            value = o == null ? "" : o.toString();
        } catch (Exception e) {
            SFLogN.error2(TAG, "getMetaData failed", "key: " + key, e);
            return "";
        }
        mMetaDataCache.put(key, value);
        return value;
    }
}
