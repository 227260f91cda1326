/*
 * Starts a payment with the processor that matches the order's payType and passes a single result
 * back to the caller. payWithThirdPayOrder keeps the activity and the callback, shows the dialog,
 * and then hands the order on. Alipay and WeChat use shared processor instances that are given
 * this manager. UnionPay gets a new processor for each payment. Processors report back through
 * doCallback. It clears the stored callback, so only the first report after a start reaches the
 * caller.
 */
package com.evrovan.pay.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.pay.sdk.b.AlipayProcessor;
import com.evrovan.pay.sdk.d.PayLog;
import com.evrovan.pay.sdk.uppay.UnionPayProcessor;
import com.evrovan.pay.sdk.wechat.WechatProcessor;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Pays an order the app backend made: "payType" (ALIPAY, WECHAT or UPPAY) picks the processor, which
 * reads the provider's order from "orderInfo". The result reaches the callback on the main thread.
 */
public class PayManager {
    private static PayManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The reference is weak so that a closed Activity can be collected while a payment is still
     * open; getActivity returns null then.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private PayCallback callback;

    public static synchronized PayManager getInstance(Context context) {
        if (instance == null) instance = new PayManager();
        return instance;
    }

    public Activity getActivity() {
        return activity.get();
    }

    public void payWithThirdPayOrder(Activity activity, Map<String, Object> orderInfo, PayCallback callback) {
        this.activity = new WeakReference<>(activity);
        this.callback = callback;
        Object type = orderInfo.get("payType");
        PayLog.info("PayManager", "[payWithThirdPayOrder] payType=" + type);
        callback.showDialog();
        if ("ALIPAY".equals(type)) {
            AlipayProcessor.getInstance().setPayManager(this);
            AlipayProcessor.getInstance().pay(orderInfo);
        } else if ("WECHAT".equals(type)) {
            WechatProcessor.getInstance().setPayManager(this);
            WechatProcessor.getInstance().pay(orderInfo);
        } else if ("UPPAY".equals(type)) {
            new UnionPayProcessor(this, orderInfo).pay();
        } else {
            // A payType that is missing or spelled another way ends the payment at once with 2001.
            // The comparison is case-sensitive, so "alipay" also lands here. doCallback still
            // dismisses the dialog shown above.
            doCallback(2001, "invalid payType", orderInfo);
        }
    }

    public void doCallback(final int code, final String message, final Map<String, Object> order) {
        PayLog.info("PayManager", "[doCallback] code=" + code + ", message=" + message);
        // The callback is read and cleared before the null check, so a second report for the same
        // payment finds null and is dropped.
        final PayCallback cb = callback;
        callback = null;
        if (cb == null) return;
        // The callback is posted to the main looper, so dialog and result code run on the UI
        // thread whichever thread the processor reports from. The dialog is dismissed before
        // onResult.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.dismissDialog();
                cb.onResult(code, message, order);
            }
        });
    }
}
