/*
 * Plain holder of a third-party account's app id, access token, uid and uniqname, with one getter
 * and setter each and no checks.
 */
package com.evrovan.passportsdk.entity;

/** The third-party account a provider sign-in returned. */
public class BaseExtraEntity {
    private String mobileAppId, accessToken, uid, uniqname;

    public String getMobileAppId() { return mobileAppId; }
    public void setMobileAppId(String v) { mobileAppId = v; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String v) { accessToken = v; }
    public String getUid() { return uid; }
    public void setUid(String v) { uid = v; }
    public String getUniqname() { return uniqname; }
    public void setUniqname(String v) { uniqname = v; }
}
