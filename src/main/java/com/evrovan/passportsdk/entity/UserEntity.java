/*
 * Plain settings holder with no checks. createLoginManager passes its client id and secret to the
 * managers, FindPasswordManager reads the return URL from the copy kept in
 * LoginManagerFactory.userEntity, and the provider app ids are simply stored.
 */
package com.evrovan.passportsdk.entity;

/** The app's ids for the passport and the third-party sign-in providers. */
public class UserEntity {
    private String weChatMobileAppId, qqMobileAppId, qqWapAppId, weiboMobileAppId, weiboWapAppId;
    /**
     * clientId and clientSecret are what createLoginManager hands to the provider managers;
     * findPasswordReturnUrl is added as the ru parameter only when it is not null.
     */
    private String clientId, clientSecret, findPasswordReturnUrl;
    private boolean findPasswordDestroyFlag;

    public String getWeChatMobileAppId() { return weChatMobileAppId; }
    public void setWeChatMobileAppId(String v) { weChatMobileAppId = v; }
    public String getQqMobileAppId() { return qqMobileAppId; }
    public void setQqMobileAppId(String v) { qqMobileAppId = v; }
    public String getQqWapAppId() { return qqWapAppId; }
    public void setQqWapAppId(String v) { qqWapAppId = v; }
    public String getWeiboMobileAppId() { return weiboMobileAppId; }
    public void setWeiboMobileAppId(String v) { weiboMobileAppId = v; }
    public String getWeiboWapAppId() { return weiboWapAppId; }
    public void setWeiboWapAppId(String v) { weiboWapAppId = v; }
    public String getClientId() { return clientId; }
    public void setClientId(String v) { clientId = v; }
    public String getClientSecret() { return clientSecret; }
    public void setClientSecret(String v) { clientSecret = v; }
    public String getFindPasswordReturnUrl() { return findPasswordReturnUrl; }
    public void setFindPasswordReturnUrl(String v) { findPasswordReturnUrl = v; }
    public boolean getFindPasswordDestroyFlag() { return findPasswordDestroyFlag; }
    public void setFindPasswordDestroyFlag(boolean v) { findPasswordDestroyFlag = v; }
}
