/*
 * Builds and caches one gRPC channel to the speech API, shared through a process-wide instance.
 * Each call passes the request identity. The cached channel is returned while no reset is asked
 * for, the identifying values match those stored at the last build, and the channel is not shut
 * down. Otherwise a new channel is built with a fresh header map, which is handed to the
 * interceptor the channel is built with.
 */
package com.evrovan.speech.longasr.main.rmt;

import android.text.TextUtils;

import com.evrovan.speech.longasr.main.imple.HeaderClientInterceptor;
import com.evrovan.speech.longasr.util.SslUtil;

import io.grpc.ManagedChannel;
import io.grpc.okhttp.NegotiationType;
import io.grpc.okhttp.OkHttpChannelBuilder;

import java.net.URI;
import java.util.HashMap;

public class ChannelManager {

    /**
     * Static, so it is shared by every ChannelManager; it is replaced on rebuild but never shut
     * down here.
     */
    private volatile static ManagedChannel channel;
    private volatile static ChannelManager instance;
    /**
     * Headers from the most recent build, compared with the next call's arguments to decide on
     * reuse. It starts empty, so the first call finds no Authorization match and builds.
     */
    HashMap<String, String> headers = null;

    public ChannelManager() {
        headers = new HashMap<>(8);
    }

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see a fully built
     * instance. The constructor is public, so other instances can exist; each has its own headers
     * but all share the static channel.
     */
    public static ChannelManager getInstance() {
        if (null == instance) {
            synchronized (ChannelManager.class) {
                if (null == instance) {
                    instance = new ChannelManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the cached channel while the headers are unchanged and it is not shut down (an
     * engine shuts it down when it finishes), otherwise builds a new one.
     */
    public synchronized ManagedChannel
    getChannel(boolean resetChannel, String appId, String authToken, String uuid, String
            hardWareSn, String appVersion, String userId, float recordField, String recordMode,
               String obfuscatedId, boolean disablePunc) {

        // Values are compared in the form they were stored in, so recordField and recordMode go
        // through the same "" + conversion on both sides. For example, 1.0f becomes "1.0" each
        // time.
        if (resetChannel == false
                && headers != null
                && TextUtils.equals(
                "Bearer " + authToken, headers.get("Authorization")
        )
                && TextUtils.equals(hardWareSn, headers.get("hardwaresn")) && TextUtils.equals(appVersion, headers
                .get("appversion")) && TextUtils.equals(uuid, headers.get("uuid")) && TextUtils.equals(
                appId, headers.get("appid"))
                && TextUtils.equals(userId, headers.get("sogo-trpen2-userid")) &&
                TextUtils.equals("" + recordField, headers.get("sogo-trpen2-recordfield")) &&
                TextUtils.equals("" + recordMode, headers.get("sogo-trpen2-recordmode")) &&
                null != channel && !channel.isShutdown()) {

            return channel;

        } else {

            channel = null;
            // A new map is built rather than the old one being edited, so no header from an
            // earlier build, such as disable-punctuate, carries over.
            headers = new HashMap<>(16);

            headers.put("Authorization", "Bearer " + authToken);
            headers.put("appid", "" + appId);
            headers.put("uuid", "" + uuid);
            headers.put("hardwaresn", "" + hardWareSn);
            headers.put("appversion", "" + appVersion);
            headers.put("sogo-trpen2-userid", "" + userId);
            headers.put("sogo-trpen2-recordfield", "" + recordField);
            headers.put("sogo-trpen2-recordmode", "" + recordMode);
            headers.put("x-obfuscated-id", "" + obfuscatedId);
            // The timestamp is set only when the channel is built, so a reused channel keeps the
            // value from its build time.
            headers.put("timestamp", "" + System.currentTimeMillis());

            // Punctuation can be switched off only against the debug host; on the production host
            // the flag is ignored.
            if (disablePunc && AppConstant.isDebugServer()) {
                headers.put("disable-punctuate", "true");
            }

            // TLS on port 443, with the authority set to the same host and port; plaintext to the
            // local stand-in when its address is set.
            URI standIn = AppConstant.ServerHost.getStandInUrl() == null ? null : URI.create(AppConstant.ServerHost.getStandInUrl());
            // When the translatepen.server property is set, the channel connects in plaintext to
            // that host at port plus one. For example, host:8080 gives host:8081, and TLS and the
            // authority override are not used.
            channel = (standIn != null ? OkHttpChannelBuilder.forAddress(standIn.getHost(), standIn.getPort()).usePlaintext()
                    : OkHttpChannelBuilder.forAddress(AppConstant.ServerHost.getApiHost(), 443)
                    .overrideAuthority(
                            AppConstant.ServerHost.getApiHost() + ":443"
                    ).sslSocketFactory(
                    SslUtil.getSslSocketFactory(null, null, null)
                    )
                    .negotiationType(NegotiationType.TLS)).intercept(
                            new HeaderClientInterceptor(headers)
                    )
                    .build();


            return channel;
        }
    }

}
