package com.mirario.superapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.mirario.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaySuccessAtyTest {
    private PaySuccessAty open(String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccessAty.class).putExtra("data", data);
        return Robolectric.buildActivity(PaySuccessAty.class, intent).setup().get();
    }

    private static String text(PaySuccessAty activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCardPaymentAndBackCloses() {
        PaySuccessAty activity = open("T1&1250&a&###&x&x&x&x&食堂&x&2026-12-13 10:20");
        assertEquals("2026-12-13 10:20", text(activity, R.id.pay_time));
        assertEquals("¥12.5", text(activity, R.id.pay_number));
        assertEquals("食堂", text(activity, R.id.pay_where));
        assertEquals("一卡通", text(activity, R.id.pay_type));
        activity.findViewById(R.id.backBt).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherTypeKeepsLayoutTextAndEmptyAmountIsZero() {
        PaySuccessAty activity = open("T1&&a&WX&x&x&x&x&超市&x&t");
        assertEquals("¥0.0", text(activity, R.id.pay_number));
        assertEquals("在线支付", text(activity, R.id.pay_type));
        activity.findViewById(R.id.backBt2).performClick();
        assertTrue(activity.isFinishing());
    }
}
