package com.mirario.superapp;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.mirario.superapp.ui.activity.LoginActivity;

import io.dcloud.feature.sdk.Interface.IUniMP;

public class WXApplication extends Application {
    public static Handler federatedCodeHandler;
    public static IUniMP homeUniMP;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once per process on the main looper, so handleMessage runs on the UI thread and
        // may touch the login screen's views; other what values are ignored.
        federatedCodeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 22: QQ sign-in result {token, openId, unionid} from QQLoginActivity.
                if (msg.what == 22 && LoginActivity.instance != null) {
                    LoginActivity.instance.onQQLogin((JSONObject) msg.obj);
                }
            }
        };
    }
}
