package com.mirario.superapp;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.feature.sdk.Interface.IUniMP;

public class WXApplication extends Application {
    public static Handler federatedCodeHandler;
    public static IUniMP homeUniMP;

    @Override
    public void onCreate() {
        super.onCreate();
        federatedCodeHandler = new Handler(Looper.getMainLooper());
    }
}
