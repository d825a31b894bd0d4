package com.mirario.superapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mirario.superapp.R;

public class LoginActivity extends Activity {
    public static LoginActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WXApplication's handler delivers QQ results to whichever instance was created last.
        instance = this;
        setContentView(R.layout.activity_login);
        // This activity is not finished, so it stays in the back stack and can still receive the
        // QQ result.
        findViewById(R.id.login_qq).setOnClickListener(v -> startActivity(new Intent(this, QQLoginActivity.class)));
        findViewById(R.id.login_bind).setOnClickListener(v -> startActivity(new Intent(this, BindMessageActivity.class)));
    }

    /** Shows the QQ sign-in (token, openId, unionid) handed on by WXApplication.federatedCodeHandler. */
    public void onQQLogin(JSONObject data) {
        ((TextView) findViewById(R.id.login_qq_open_id)).setText(data.getString("openId"));
    }
}
