/*
 * Exchanges an authorization code from the launching intent for a session through two chained
 * network calls. The first call fetches a callback URI and nonce using a saved or newly generated
 * device id. The second posts the code to that URI and stores the returned session key. It then
 * calls AccountHelper.bindCurrentAccount with this activity as the callback, and onFinished opens
 * the home mini program and closes this screen and the login screen. Constants.NONCE is shared
 * state, updated by both responses, and each failure shows a short toast.
 */
package com.mirario.superapp.ddauth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.mirario.superapp.WXApplication;
import com.mirario.superapp.service.model.Response;
import com.mirario.superapp.ui.activity.LoginActivity;
import com.ta.utdid2.device.UTDevice;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;

import mirario.AccountHelper;
import mirario.ApiClient;
import mirario.Constants;
import mirario.Prefs;
import mirario.UniMPActivity;

public class DDAuthActivity extends AppCompatActivity implements AccountHelper.LoginCallback {
    private void handleAuthCode(final String authCode) {
        // The device id is generated with UTDevice and saved only when missing or empty, so later
        // runs reuse the same id.
        String deviceId = Prefs.store.get(Constants.deviceIdKey);
        if (deviceId == null || "".equals(deviceId)) {
            deviceId = UTDevice.getUtdid(this);
            Prefs.store.put(Constants.deviceIdKey, deviceId);
        }
        // A fresh random UUID is sent with every request, alongside the package name and device
        // id.
        ApiClient.getInstance().getCallbackUri(getPackageName(), UUID.randomUUID().toString(), deviceId)
                .enqueue(new Callback<Response<JSONObject>>() {
                    @Override
                    public void onResponse(Call<Response<JSONObject>> call, retrofit2.Response<Response<JSONObject>> response) {
                        //判断是否响应成功
                        if (response.code() == 200 && response.body() != null && response.body().data != null) {
                            JSONObject body = response.body().data;
                            //存储nonce
                            Constants.NONCE = body.getString("nonce") == null ? Constants.NONCE : body.getString("nonce");
                            requestBind(body.getString("callbackUri"), authCode);
                        } else {
                            showToast("绑定失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<Response<JSONObject>> call, Throwable t) {
                        showToast("网络错误");
                    }
                });
    }

    private void requestBind(String url, String authCode) {
        // Sends the nonce saved by handleAuthCode, with the client id and the code, to the URL
        // from the first response.
        ApiClient.getInstance().bindAccount(url, Constants.NONCE, Constants.clientId, authCode).enqueue(new Callback<Response<JSONObject>>() {
            @Override
            public void onResponse(Call<Response<JSONObject>> call, retrofit2.Response<Response<JSONObject>> response) {
                if (response.code() == 200 && response.body() != null && response.body().data != null) {
                    Constants.NONCE = response.body().data.getString("nonce") == null ? Constants.NONCE : response.body().data.getString("nonce");
                    // The session key is saved before bindCurrentAccount is called with this
                    // activity as its LoginCallback.
                    Prefs.instance.putString(Constants.sessionKey, response.body().data.getString("sessionKey"));
                    AccountHelper.bindCurrentAccount(DDAuthActivity.this, DDAuthActivity.this);
                } else {
                    showToast("绑定失败");
                }
            }

            @Override
            public void onFailure(Call<Response<JSONObject>> call, Throwable t) {
                showToast("网络错误");
            }
        });
    }

    private void showToast(String message) {
        // Null or empty messages show nothing.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFinished() {
        // An exception here is only printed; one thrown by openUniMP skips both finish calls.
        try {
            WXApplication.homeUniMP = DCUniMPSDK.getInstance().openUniMP(this, Constants.appId, UniMPActivity.class);
            finish();
            LoginActivity.instance.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String code = intent.getStringExtra("authCode");
        intent.getStringExtra("state");
        intent.getStringExtra("error");
        // Only a non-empty authCode starts the exchange; otherwise a failure toast is shown.
        if (!TextUtils.isEmpty(code)) {
            handleAuthCode(code);
        } else {
            showToast("授权失败");
        }
        // Runs right after the first request is enqueued, so its callbacks fire after this
        // activity has begun finishing.
        finish();
    }
}
