package com.evrovan.passportsdk.util;

import java.util.Map;

public class CommonUtil {
    public static String String2MD5(String s) {
        return MD5.hexdigest(s);
    }

    /** MD5 of the parameter values in their order, followed by the client secret. */
    public static String getParamsMD5(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (String v : params.values()) sb.append(v == null ? "" : v);
        return MD5.hexdigest(sb.append(secret).toString());
    }
}
