/* Starts and stops the stand-in servers of the outside parties (BackendStandIn over HTTP, SpeechStandIn over gRPC)
 * on 127.0.0.1 and points the app at them through the one setting, system property translatepen.server. */
package com.evrovan.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServers {
    private static BackendStandIn backend;
    private static SpeechStandIn speech;

    private StandInServers() { }

    /** Starts both on free ports (HTTP on PORT, gRPC on PORT+1), sets translatepen.server and answers it. */
    public static synchronized String start() throws java.io.IOException {
        if (backend != null) return backend.base;
        Map<String, Long> tokens = new ConcurrentHashMap<>();
        for (int tries = 0; ; tries++) {
            int port;
            try (java.net.ServerSocket s = new java.net.ServerSocket(0)) { port = s.getLocalPort(); }
            try {
                speech = new SpeechStandIn(port + 1, tokens);
                backend = new BackendStandIn(port, tokens);
                break;
            } catch (java.io.IOException e) {
                if (speech != null) speech.stop();
                speech = null;
                if (tries == 20) throw e;
            }
        }
        System.setProperty("translatepen.server", backend.base);
        return backend.base;
    }

    /** The running HTTP stand-in (what it keeps; lastSmsCode, setAssets for tests); null when stopped. */
    public static BackendStandIn backend() { return backend; }

    public static synchronized void stop() {
        if (backend == null) return;
        backend.http.stop(0);
        try { backend.front.close(); } catch (java.io.IOException ignored) { }
        speech.stop();
        backend = null;
        speech = null;
        System.clearProperty("translatepen.server");
    }
}
