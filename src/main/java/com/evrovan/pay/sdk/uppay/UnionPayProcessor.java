/*
 * Starts a UnionPay payment for one order and relays its outcome to PayManager. pay expects the
 * order's "orderInfo" entry to be a map holding the transaction number, launches UPPayActivity
 * with it, and installs a forwarder as that activity's static callback.
 */
package com.evrovan.pay.sdk.uppay;

import com.evrovan.pay.sdk.PayCallback;
import com.evrovan.pay.sdk.PayManager;
import com.evrovan.pay.sdk.d.PayLog;

import java.util.Map;

public class UnionPayProcessor {
    private PayManager payManager;
    private Map<String, Object> orderInfo;
    private CallbackForwarder callback;

    public UnionPayProcessor(PayManager manager, Map<String, Object> info) {
        payManager = manager;
        orderInfo = info;
    }

    public void pay() {
        PayLog.info("UPProcessor", "[sendThirdPay]");
        if (null != orderInfo) {
            Map orderMap = (Map) orderInfo.get("orderInfo");
            if (null != orderMap) {
                UPPayActivity.start(payManager.getActivity(), (String) orderMap.get(""));
                callback = new CallbackForwarder();
                UPPayActivity.setCallback(callback);
            }
        } else {
            PayLog.info("UPProcessor", "[sendThirdPay] currentOrder is null");
        }
    }

    private class CallbackForwarder implements PayCallback {
        @Override
        public void showDialog() {

        }

        @Override
        public void dismissDialog() {

        }

        @Override
        public void onResult(int code, String message, Map<String, Object> order) {
            // Ignores the order argument, which the activity passes as null, and reports this
            // processor's own orderInfo instead.
            if (null != payManager) {
                payManager.doCallback(code, message, orderInfo);
            }
        }
    }
}
