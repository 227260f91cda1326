package com.evrovan.speech.longasr.main.rmt;

import android.os.Build;
import android.os.Environment;

import com.evrovan.speech.longasr.util.LogUtil;

import java.io.File;

public class AppConstant {

    /**
     * Build.SERIAL is concatenated into a string, so a null serial becomes the text "null" rather
     * than null.
     */
    private volatile static String uuid
            = "" + Build.SERIAL;

    /**
     * Starts true, so getApiHost returns the canary host until setDebugServer(false) is called.
     */
    private volatile static boolean debugServer = true;

    public static class StoragePaths {

        /**
         * base dir of external storage
         */
        public final static String externalDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator;

        /**
         * base workspace dir
         */
        private static String workspaceDir = externalDir + "Example" + File.separator;

        /**
         * dir used for tts results
         */
        public final static String ttsResultDir = workspaceDir + "ttsResult" + File.separator;

        static {
            /**
             * logging path
             */
            String logDir = workspaceDir + "log" + File.separator;
        }


    }

    public static boolean isDebugServer() {
        return debugServer;
    }

    public static void setDebugServer(boolean debugServer) {
        AppConstant.debugServer = debugServer;
    }

    public static String getUuid() {
        return uuid;
    }

    public static void setUuid(String uuid) {
        AppConstant.uuid = uuid;
    }

    public static class ServerHost {
        /**
         * The local stand-in of the speech service, reached in plaintext: the host of the one server
         * setting (system property translatepen.server, "http://host:port") at port + 1; null when not set.
         */
        public static String getStandInUrl() {
            String server = getStandInApiUrl();
            if (server == null) {
                return null;
            }
            java.net.URI uri = java.net.URI.create(server);
            return "http://" + uri.getHost() + ":" + (uri.getPort() + 1);
        }

        /**
         * The local stand-in of the token and server-resolve API: the one server setting (system
         * property translatepen.server); null when not set.
         */
        public static String getStandInApiUrl() {
            return System.getProperty("translatepen.server");
        }

        /**
         * get api host connected
         */
        public static String getApiHost() {

            // Read on every call, so a toggle applies to the next channel that is built.
            if (isDebugServer()) {
                LogUtil.log("debug server");
                return "canary.speech.example";
            } else {
                LogUtil.log("api server");
                return "api.speech.example";
            }
        }

    }
}
