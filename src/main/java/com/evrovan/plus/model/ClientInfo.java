/*
 * Gathers a description of the device, app and user for reporting. The constructor fills the
 * hardware and OS fields from android.os.Build. The string setters shorten their input before
 * storing it, so stored values have a bounded length: 32 characters for most fields and 128 for
 * the user agent and screen size. A null passes through unchanged. The install, update and
 * last-launch times use boxed Long, so null can mean "not set" rather than 0.
 */
package com.evrovan.plus.model;

import android.os.Build;

public class ClientInfo {
    private String brand;
    private String model;
    private String os;                  //指定ANDROID
    private String osRelease;           //版本名称
    private int sdkInt;                 //版本号
    private String platform;
    private String deviceId;            //DeviceId
    private String imei;                //IMEI
    private String oaid;                 //OAID
    private String mac;                 //MAC地址
    private String carrier;             //运营商
    private String networkType;         //联网方式
    private String appKey;
    private String appVersion;
    private String channel;
    private String osVersion;
    private String screenSize;          //分辨率
    private String ipAddress;           //用户IP地址
    private String userAgent;           //user-agent
    private Long installTime;           //安装时间
    private Long updateTime;            //更新时间
    private Long lastLaunchTime;
    private String userId;              //账号ID

    /**
     * Only the Build-derived fields and the two fixed "ANDROID" markers are set here; every other
     * field stays null until its setter runs.
     */
    public ClientInfo() {
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.os = "ANDROID";
        this.osRelease = Build.VERSION.RELEASE;
        this.sdkInt = Build.VERSION.SDK_INT;
        this.platform = "ANDROID";
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setInstallTime(Long installTime) {
        this.installTime = installTime;
    }

    public void setDeviceId(String deviceId) {
        // Keeps only the first 32 characters: a 40-character id stores characters 0 to 31, while
        // an id of exactly 32 characters is stored whole.
        if (deviceId != null && deviceId.length() > 32) {
            deviceId = deviceId.substring(0,32);
        }
        this.deviceId = deviceId;
    }

    public String getImei() {
        return imei;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setImei(String imei) {
        if (imei != null && imei.length() > 32) {
            imei = imei.substring(0,32);
        }
        this.imei = imei;
    }

    public String getMac() {
        return mac;
    }

    public void setLastLaunchTime(Long lastLaunchTime) {
        this.lastLaunchTime = lastLaunchTime;
    }

    public void setMac(String mac) {
        if (mac != null && mac.length() > 32) {
            mac = mac.substring(0,32);
        }
        this.mac = mac;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        if (oaid != null && oaid.length() > 32) {
            oaid = oaid.substring(0,32);
        }
        this.oaid = oaid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        if (userId != null && userId.length() > 32) {
            userId = userId.substring(0,32);
        }
        this.userId = userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        if (appKey != null && appKey.length() > 32) {
            appKey = appKey.substring(0,32);
        }
        this.appKey = appKey;
    }

    public String getBrand() {
        return brand;
    }

    public void setChannel(String channel) {
        if (channel != null && channel.length() > 32) {
            channel = channel.substring(0,32);
        }
        this.channel = channel;
    }

    public String getModel() {
        return model;
    }

    public void setIpAddress(String ipAddress) {
        if (ipAddress != null && ipAddress.length() > 32) {
            ipAddress = ipAddress.substring(0,32);
        }
        this.ipAddress = ipAddress;
    }

    public String getChannel() {
        return channel;
    }

    public void setNetworkType(String networkType) {
        if (networkType != null && networkType.length() > 32) {
            networkType = networkType.substring(0,32);
        }
        this.networkType = networkType;
    }

    public String getOs() {
        return os;
    }

    public void setOsVersion(String osVersion) {
        if (osVersion != null && osVersion.length() > 32) {
            osVersion = osVersion.substring(0,32);
        }
        this.osVersion = osVersion;
    }

    public String getOsRelease() {
        return osRelease;
    }

    public void setUserAgent(String userAgent) {
        // The user agent gets the wider 128-character limit, so a 200-character header keeps its
        // first 128 characters.
        if (userAgent != null && userAgent.length() > 128) {
            userAgent = userAgent.substring(0,128);
        }
        this.userAgent = userAgent;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    public void setCarrier(String carrier) {
        if (carrier != null && carrier.length() > 32) {
            carrier = carrier.substring(0,32);
        }
        this.carrier = carrier;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setScreenSize(String screenSize) {
        // Uses the same 128-character limit as the user agent, not the 32 used by the other
        // setters.
        if (screenSize != null && screenSize.length() > 128) {
            screenSize = screenSize.substring(0,128);
        }
        this.screenSize = screenSize;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setAppVersion(String appVersion) {
        if (appVersion != null && appVersion.length() > 32) {
            appVersion = appVersion.substring(0,32);
        }
        this.appVersion = appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Long getInstallTime() {
        return installTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }
}
