/*
 * Plain holder of four public string fields, with no behavior of its own.
 */
package com.evrovan.speech.model;

public class GlobalParam {
    public String appid;
    public String skey;
    public String imei;
    public String appname;
}
