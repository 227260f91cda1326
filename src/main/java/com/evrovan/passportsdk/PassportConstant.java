package com.evrovan.passportsdk;

/** Error codes and messages the SDK reports itself (the passport's own codes pass through). */
public class PassportConstant {
    public static final int ERR_CODE_RESULT_FORMAT = -8;
    public static final int ERR_CODE_USERINFO_NO_CONTENT = -9;
    public static final int ERR_CODE_UNAVAILABLE = -11;
    public static final String ERROR_MSG_DEFAULT = "login failed";
}
