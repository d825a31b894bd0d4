// Stand-in for the QQ app's sign-in screen, which the QQ Open SDK opens: its button answers RESULT_OK
// with a fresh access_token, expires_time and openid as JSON; backing out answers RESULT_CANCELED.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class SignInActivity extends Activity {
    static final String KEY_SCOPE = "scope";
    static final String KEY_RESPONSE = "key_response";
    private static final long EXPIRES_IN_MS = 7776000000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("QQ 授权登录: " + getIntent().getStringExtra(KEY_SCOPE));
        Button confirm = new Button(this);
        confirm.setId(android.R.id.button1);
        confirm.setText("授权并登录");
        confirm.setOnClickListener(v -> {
            JSONObject response = new JSONObject(Map.of(
                    "access_token", newId(),
                    "expires_time", String.valueOf(System.currentTimeMillis() + EXPIRES_IN_MS),
                    "openid", newId()));
            setResult(RESULT_OK, new Intent().putExtra(KEY_RESPONSE, response.toString()));
            finish();
        });
        root.addView(title);
        root.addView(confirm);
        setContentView(root);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
