/*
 * Sends one asynchronous POST to the passport's user-info address and asks only for the sgunionid
 * field. The request is signed with an MD5 of the device instance id, client id, client secret and
 * current time, and the parsed answer reaches the listener through PassportHttpRequest.
 */
package com.evrovan.passportsdk;

import android.content.Context;

import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.MobileUtil;

public class PassportInternalUtils {
    /** Asks the passport for the user of sgid (the answer carries sgunionid once a phone is bound). */
    public static void getUserInfoBySgidNew(Context context, String clientId, String clientSecret, String sgid, IResponseUIListener listener) {
        PassportHttpRequest request = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_GETUSERINFO, 11, 0, listener);
        // The time is read once so that ct and the hashed code carry the same value.
        String ts = String.valueOf(System.currentTimeMillis());
        request.addParam("sgid", sgid);
        request.addParam("client_id", clientId);
        request.addParam("ct", ts);
        request.addParam("code", CommonUtil.String2MD5(MobileUtil.getInstanceId(context) + clientId + clientSecret + ts));
        request.addParam("fields", "sgunionid");
        request.execute();
    }
}
