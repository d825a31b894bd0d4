// Stand-in for the DCloud uniMP SDK (the mini-program engine): opening a mini-program starts the
// given screen for it and hands back its handle.
package io.dcloud.feature.sdk;

import android.content.Context;
import android.content.Intent;

import io.dcloud.feature.sdk.Interface.IUniMP;

public class DCUniMPSDK {
    private static final DCUniMPSDK instance = new DCUniMPSDK();

    public static DCUniMPSDK getInstance() {
        return instance;
    }

    public IUniMP openUniMP(Context context, String appid, Class<?> splashClass) throws Exception {
        context.startActivity(new Intent(context, splashClass).putExtra("appid", appid));
        return new IUniMP() {
        };
    }
}
