package com.evrovan.passportsdk;

/**
 * Passport addresses. The host is the stand-in server of the setting (system property
 * "translatepen.server") when it is given; the paths are the ones the passport stand-in serves.
 */
public class PassportInternalConstant {
    public static final String PASSPORT_HOST = System.getProperty("translatepen.server", "https://passport.example");
    public static final String HTTPS_ONLINE_IP = java.net.URI.create(PASSPORT_HOST).getHost();
    public static final String PASSPORT_URL_GETUSERINFO = PASSPORT_HOST + "/sapi/userinfo";
    public static final String PASSPORT_URL_VERIFY_SGID = PASSPORT_HOST + "/sapi/verify_sgid";
    public static final String PASSPORT_URL_LOGOUT = PASSPORT_HOST + "/sapi/logout";
    public static final String PASSPORT_URL_AUTH_HUAWEI = PASSPORT_HOST + "/sapi/login/huawei";
    public static final String PASSPORT_URL_CHECKCODE = PASSPORT_HOST + "/sapi/captcha";
    public static final String PASSPORT_URL_SEND_SMS = PASSPORT_HOST + "/sapi/sms/send";
    public static final String PASSPORT_URL_FINDPSW = PASSPORT_HOST + "/web/findpwd";
}
