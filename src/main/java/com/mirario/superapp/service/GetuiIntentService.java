package com.mirario.superapp.service;

import com.alibaba.fastjson.JSONObject;
import com.mirario.superapp.service.model.Response;

import mirario.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;

public class GetuiIntentService {
    /** Reports the push client id of this device to the server for the session's account. */
    public static void registerClient(String sessionKey, String clientId) {
        // Both callbacks are empty, so the caller gets no signal of success or failure.
        ApiClient.getService().registerClient(sessionKey, clientId).enqueue(new Callback<Response<JSONObject>>() {
            @Override
            public void onResponse(Call<Response<JSONObject>> call, retrofit2.Response<Response<JSONObject>> response) {
            }

            @Override
            public void onFailure(Call<Response<JSONObject>> call, Throwable t) {
            }
        });
    }
}
