package com.mirario.superapp;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class WXApplication extends Application {
    public static Handler federatedCodeHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        federatedCodeHandler = new Handler(Looper.getMainLooper());
    }
}
