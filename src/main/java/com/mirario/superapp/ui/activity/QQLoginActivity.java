/*
 * Starts a QQ login through the Tencent SDK as soon as it is created, then looks up the account's
 * union id and hands the results to the application. The SDK delivers the login result through
 * onActivityResult to onComplete. onComplete stores the token and openid on the shared Tencent
 * instance, then requests union info with that token. The union-info callback packs the token,
 * openid and unionid into a Message sent to WXApplication's handler.
 */
package com.mirario.superapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirario.superapp.WXApplication;
import com.tencent.connect.UnionInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQLoginActivity extends Activity implements IUiListener {
    public Tencent tencent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId= "null";
        tencent = Tencent.createInstance(appId,this.getApplicationContext(), "com.mirario.XJMU.UploadFileProvider");
        tencent.login(this,"get_simple_userinfo", this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the login result to the SDK so that it can call back onComplete, onError,
        // onCancel or onWarning on this listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object o) {
        JSONObject jsonObject = JSON.parseObject(String.valueOf(o));
        final String accessToken = jsonObject.getString("access_token");
        String expireTime = jsonObject.getString("expires_time");
        String openId = jsonObject.getString("openid");
        // The token and openid are stored first because getQQToken below passes them to the union
        // id request.
        tencent.setAccessToken(accessToken,expireTime);
        tencent.setOpenId(openId);
        UnionInfo unionInfo = new UnionInfo(null,tencent.getQQToken());
        unionInfo.getUnionId(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    JSONObject jsonObject =  JSON.parseObject(String.valueOf(o));
                    JSONObject data = new JSONObject();
                    data.put("token",accessToken);
                    // The openid sent on is taken from the union-info response, not from the login
                    // response.
                    data.put("openId",jsonObject.getString("openid"));
                    data.put("unionid",jsonObject.getString("unionid"));
                    Message msg = new Message();
                    // Message code 22 with the JSON object is how the handler receives the token,
                    // openid and unionid.
                    msg.what = 22;
                    msg.obj = data;
                    WXApplication.federatedCodeHandler.sendMessage(msg);
                    finish();
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(UiError uiError) {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onWarning(int code) {
                finish();
            }
        });
    }

    /**
     * A login error, cancel or warning only closes the activity and sends no message to the
     * handler.
     */
    @Override
    public void onError(UiError uiError) {
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onWarning(int code) {
        finish();
    }
}
