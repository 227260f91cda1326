package com.evrovan.pay.sdk.c;

import java.util.Map;

/** The answer of the Alipay SDK: its resultStatus and memo. */
public class PayResult {
    private final String resultStatus, memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        memo = rawResult == null ? null : rawResult.get("memo");
    }

    public String getResultStatus() { return resultStatus; }

    public String getMemo() { return memo; }
}
