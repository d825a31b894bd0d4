package com.mirario.superapp.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mirario.superapp.R;

public class LoginActivity extends Activity {
    public static LoginActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_login);
    }
}
