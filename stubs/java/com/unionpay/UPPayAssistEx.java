// Stand-in for the UnionPay plug-in's UPPayAssistEx (no registry serves it): no payment is started; answers unpaid.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    /** Returns -1: the payment plug-in is not there, so nothing is paid. */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return -1;
    }
}
