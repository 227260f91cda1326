package com.evrovan.passportsdk.share.entity;

/** The app's id at one share provider (Weibo also needs its redirect address and scope). */
public class AppidObject {
    public String appid;
    public String redirectUrl;
    public String scope;
}
