/*
 * Record of one ping event that Gson turns into the JSON request body, with SerializedName fixing
 * each wire name. page, code, source and params are set at construction. The manager fills the
 * remaining non-final fields just before sending.
 */
package com.evrovan.teemo.translatepen.pingback;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class PingbackTask {
    public enum PingSource {
        APP("APP"), IME_SDK("IME_SDK");

        public final String value;

        PingSource(String value) {
            this.value = value;
        }
    }

    @SerializedName(value = "device")
    final String device = "ANDROID";

    @SerializedName(value = "stamp")
    final long stamp = System.currentTimeMillis();

    @SerializedName(value = "sgid")
    String sgid;

    @SerializedName(value = "page")
    final String page;

    @SerializedName(value = "code")
    final String code;

    @SerializedName(value = "device_id")
    String deviceId;

    @SerializedName(value = "source")
    final String source;

    @SerializedName(value = "channel")
    String channel;

    @SerializedName(value = "param")
    final Map<String, String> params;

    @SerializedName(value = "app_package_id")
    String appPackageId;

    @SerializedName(value = "app_package_name")
    String appPackageName;

    @SerializedName(value = "app_version")
    String appVersion;

    @SerializedName(value = "local")
    String local;

    @SerializedName(value = "os_fingerprint")
    String osFingerprint;

    @SerializedName(value = "os_version")
    String osVersion;

    @SerializedName(value = "platform")
    String platform;

    @SerializedName(value = "app_build")
    String appBuild;

    /**
     * Leaves page, code, source and params null; the manager builds tasks only through the other
     * constructor.
     */
    public PingbackTask() {
        this.page = null;
        this.code = null;
        this.source = null;
        this.params = null;
    }

    PingbackTask(String page, String code, Map<String, String> params, PingSource source) {
        this.source = source.value;
        this.code = code;
        this.page = page;
        // Copied into a new HashMap, so later edits to the caller's map do not change the task. A
        // null map stays null, and Gson's default settings then omit the param field.
        if (params != null) {
            this.params = new HashMap<>(params);
        } else {
            this.params = null;
        }
    }

}
