package com.evrovan.pay.sdk;

import java.util.Map;

/**
 * Progress and result of one payment. Codes: 0 paid, 1 pending/unknown, 2 failed, 3 cancelled by the
 * user, 1000 and up errors before or around the third-party payment.
 */
public interface PayCallback {
    void showDialog();

    void dismissDialog();

    void onResult(int code, String message, Map<String, Object> order);
}
