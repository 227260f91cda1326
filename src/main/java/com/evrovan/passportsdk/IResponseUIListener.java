package com.evrovan.passportsdk;

import org.json.JSONObject;

/** Result of a passport call: the answer's data on success, a status code and message otherwise. */
public interface IResponseUIListener {
    void onSuccess(JSONObject result);

    void onFail(int errCode, String errMsg);
}
