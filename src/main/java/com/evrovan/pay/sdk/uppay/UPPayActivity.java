/*
 * Hosts a UnionPay payment: start puts a transaction number in the intent, onCreate hands it to
 * the UnionPay assistant, and the result returned to onActivityResult is mapped to a code for the
 * static callback before the activity finishes. The callback is process-wide and cleared in
 * onDestroy, so it must be registered for each payment.
 */
package com.evrovan.pay.sdk.uppay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.pay.sdk.PayCallback;
import com.evrovan.pay.sdk.d.PayLog;

public class UPPayActivity extends Activity {
    private String tradeNo = "";
    private static PayCallback callback = null;

    private void startPayFromIntent() {
        // 获取预订单编号
        Intent receivedIntent = getIntent();
        // 银联预订单编号
        String TN = receivedIntent.getStringExtra("");
        // The extra key here must match the one written in start; with no value, nothing is
        // launched and the activity stays open.
        if (TN != null) {
            int ret = com.unionpay.UPPayAssistEx.startPay(this, null, null, TN, tradeNo);
            PayLog.info("UPPayActivity", "[startPay] return ret =" + ret);
        }
    }

    private void finishWithResult(int code, String msg) {
        if (null != callback) {
            callback.onResult(code, msg, null);
        }
        finish();
    }

    public static void start(Context context, String tn) {
        Intent intent = new Intent(context, UPPayActivity.class);
        intent.putExtra("", tn);
        context.startActivity(intent);
    }

    public static void setCallback(PayCallback cb) {
        callback = cb;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        String payResult = bundle.getString("pay_result");
        PayLog.info("UPPayActivity", "[onActivityResult] pay result = " + payResult);
        // Matching ignores case: success gives 0, fail 2, cancel 3; any other string sends no
        // callback and leaves the activity open.
        if (payResult.equalsIgnoreCase("success")) {
            finishWithResult(0, "");
        } else if (payResult.equalsIgnoreCase("fail")) {
            finishWithResult(2, "");
        } else if (payResult.equalsIgnoreCase("cancel")) {
            finishWithResult(3, "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh creation starts a payment, so a recreated activity does not launch a second
        // one.
        if (null == savedInstanceState) {
            startPayFromIntent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != callback) {
            callback = null;
        }
    }
}
