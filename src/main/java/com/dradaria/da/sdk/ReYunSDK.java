/*
 * Public entry point that passes all work to SdkCore. getInstance lazily builds one shared
 * instance under the class lock. Building it starts SdkCore, so the core is started before init
 * can be called. setEnvironment is static and can run before any instance exists.
 */
package com.dradaria.da.sdk;

import android.content.Context;

/**
 * SDK接口类，进行事件统计统一需要通过该类进行操作
 */
public class ReYunSDK {

    public enum EventSwitch {
        Off, On
    }

    private static ReYunSDK instance = null;

    private ReYunSDK() {
        SdkCore.getInstance().start();
    }

    public static ReYunSDK getInstance() {
        synchronized (ReYunSDK.class) {
            if (instance == null) {
                instance = new ReYunSDK();
            }
        }

        return instance;
    }

    public static enum Environment {
        Release, Dev, Test, Debug
    }

    /**
     * 设置当前程序的运行环境
     * 
     * @param env
     */
    public static void setEnvironment(Environment env) {
        SdkCore.setEnvironment(env);
    }

    /**
     * 进行SDK初始化
     * 
     * @param context
     *            上下文
     * @param appId
     *            appId
     * @param appKey
     *            appKey
     * @param channel
     *            推广渠道
     * @param extraParams
     *            附加信息
     */
    public void init(Context context, String appId, String appKey, String channel, String extraParams) {
        // Both event switches are always passed as On.
        SdkCore.getInstance().init(context, appId, appKey, channel, EventSwitch.On, EventSwitch.On, extraParams);
    }
}
