package com.garsadex.sdk.device;

/**
 * 设备标识缓存
 */
public class DeviceIdCacheManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final DeviceIdCacheManager INSTANCE = new DeviceIdCacheManager();

    private String mDeviceId = null;

    public static DeviceIdCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void clearCache() {
        mDeviceId = null;
    }
}
