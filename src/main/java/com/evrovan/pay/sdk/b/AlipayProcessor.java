/*
 * Runs an Alipay payment for an order map whose "orderInfo" entry is the order string, on a
 * background thread, and turns the SDK result status into a numeric code and message sent through
 * PayManager. One process-wide instance is used, and setPayManager must be called before pay
 * because every outcome, including rejected input, goes through payManager.doCallback.
 */
package com.evrovan.pay.sdk.b;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evrovan.pay.sdk.PayManager;
import com.evrovan.pay.sdk.c.PayResult;

import java.util.Map;

public class AlipayProcessor {
    private static AlipayProcessor instance;
    /**
     * Latest order string passed to pay. Workers compare against it, so if pay(A) is followed by
     * pay(B) before A returns, A's result and errors are dropped.
     */
    private String currentOrderInfo = null;

    private PayManager payManager;

    public static synchronized AlipayProcessor getInstance() {
        if (null == instance) {
            instance = new AlipayProcessor();
        }

        return instance;
    }

    private AlipayProcessor() {
    }

    public void setPayManager(PayManager manager) {
        payManager = manager;
    }

    //处理返回结果
    private void handleResult(final Map<String, String> result, final Map<String, Object> orderInfo) {
        PayResult payResult = new PayResult(result);

        String resultStatus = payResult.getResultStatus();

        if (TextUtils.equals(resultStatus, "9000")) {
            payManager.doCallback(0, "订单支付成功", orderInfo);
            return;
        }

        if (TextUtils.equals(resultStatus, "8000")
                || TextUtils.equals(resultStatus, "6004")) {
            payManager.doCallback(1, "正在处理中，支付结果未知", orderInfo);
            return;
        }

        if (TextUtils.equals(resultStatus, "6001")) {
            payManager.doCallback(3, "用户中途取消", orderInfo);
            return;
        }

        if (TextUtils.equals(resultStatus, "6002")) {
            payManager.doCallback(1000, "", orderInfo);
            return;
        }

        payManager.doCallback(2, payResult.getMemo(), orderInfo);
    }

    //支付宝支付
    public void pay(final Map<String, Object> orderInfo) {
        // A missing or non-string entry is rejected at once on the caller's thread with code 2001.
        if (!(orderInfo.get("orderInfo") instanceof String)) {
            payManager.doCallback(2001, "invalid orderInfo", orderInfo);
            return;
        }

        final String orderInfoStr = (String) orderInfo.get("orderInfo");
        currentOrderInfo = orderInfoStr;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    PayTask alipay = new PayTask(payManager.getActivity());
                    Map<String, String> result = alipay.payV2(orderInfoStr, true);
                    if (!TextUtils.equals(orderInfoStr, currentOrderInfo)) {
                        return;
                    }
                    handleResult(result, orderInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!TextUtils.equals(orderInfoStr, currentOrderInfo)) {
                        return;
                    }
                    payManager.doCallback(2002, e.getMessage(), orderInfo);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
