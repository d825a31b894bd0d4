/*
 * Shows a payment receipt built from an '&'-separated "data" string passed in the intent. onCreate
 * binds the views, splits that string and fills the time, amount, place and type fields from fixed
 * positions in it. Both back views close the screen.
 */
package com.mirario.superapp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mirario.superapp.R;
import com.mirario.superapp.WXBaseActivity;

public class PaySuccessAty extends WXBaseActivity implements View.OnClickListener {


    public TextView backButton;
    public TextView backButton2, payNumber, payType, payWhere, payTime;
    public String[] payData = new String[]{};

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBt:
            case R.id.backBt2:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparencyBar(this);
        setLightStatusBar(this, true);
        setContentView(R.layout.activity_pay_success);
        backButton = findViewById(R.id.backBt);
        backButton2 = findViewById(R.id.backBt2);
        payNumber = findViewById(R.id.pay_number);
        payType = findViewById(R.id.pay_type);
        payWhere = findViewById(R.id.pay_where);
        payTime = findViewById(R.id.pay_time);
        backButton.setOnClickListener(this);
        backButton2.setOnClickListener(this);

        // Fields are read by fixed index (1, 3, 8 and 10), so the extra must split into at least
        // eleven parts.
        payData = getIntent().getStringExtra("data").split("\\&");
        payTime.setText(payData[10]);
        // Field 1 holds the amount in hundredths, and an empty value counts as zero. For example,
        // "1250" becomes 12.5 and is shown as "¥12.5".
        double amount = Double.parseDouble(TextUtils.isEmpty(payData[1]) ? "0" : payData[1]) / 100;
        payNumber.setText("¥" + amount );
        payWhere.setText(payData[8]);
        // The type text is set only for the "###" marker; any other value leaves the layout's
        // default text.
        if (payData[3].equals("###")) {
            payType.setText("一卡通");
        }
    }
}
