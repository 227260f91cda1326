// Stand-in for a Wi-Fi pen (C2 / C1Max) as the WebSocket client of the app's transfer server on :8081
// (shared/findings/area_device.md §A.6): binary messages [len u24 = 8 + json][ver 1][cmd u16][jsonLen u16]
// [UTF-8 JSON][binary tail]; it says hello with its token, answers handshake, power, file list, download
// (file content in 80-byte units), delete, stop, speed test and OTA, and can push Wi-Fi close / record tips.
package com.evrovan.standin.pen;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class WifiPen extends WebSocketClient {
    public final String channelName;
    public final List<BlePen.Rec> sessions;
    public final boolean c1max;       // C1Max asks downloads by start serial and count, C2 by byte range
    public int battery = 80, voltage = 3900;
    public String version = "V20", boundToken;
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<>());   // commands from the app
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private int download, otaUid, otaSize, otaGot;

    public WifiPen(String channelName, List<BlePen.Rec> sessions, boolean c1max) throws Exception {
        super(new URI("ws://127.0.0.1:8081"));
        this.channelName = channelName;
        this.sessions = sessions;
        this.c1max = c1max;
    }
    /** The Wi-Fi side of a BLE pen: same serial as channel name, same recordings. */
    public WifiPen(BlePen pen) throws Exception { this(pen.sn, pen.sessions, pen.sn.startsWith("524")); }

    /** The token of SAYHELLO: the MD5 of the channel name in hex, upper case (the app compares it so). */
    public static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
        return b.toString();
    }

    public void message(int cmd, JSONObject json, byte[] tail) {
        byte[] j = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] t = tail == null ? new byte[0] : tail;
        send(BlePen.frame(3, 8 + j.length, 1, 1, 2, cmd, 2, j.length, -1, j, -1, t));
    }
    static JSONObject json(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    @Override public void onOpen(ServerHandshake h) {
        worker.execute(() -> { try { message(2, json("token", md5(channelName)), null); } catch (Exception e) { throw new RuntimeException(e); } });
    }

    @Override public void onMessage(String s) {}

    @Override public void onMessage(ByteBuffer buf) {
        byte[] d = new byte[buf.remaining()];
        buf.get(d);
        if (d.length < 8) return;
        int cmd = BlePen.le(d, 4, 2), jl = BlePen.le(d, 6, 2);
        String js = new String(d, 8, Math.min(jl, d.length - 8), StandardCharsets.UTF_8);
        byte[] tail = Arrays.copyOfRange(d, Math.min(d.length, 8 + jl), d.length);
        received.add(cmd);
        worker.execute(() -> { try { handle(cmd, js.isEmpty() ? new JSONObject() : new JSONObject(js), tail); } catch (Exception e) { throw new RuntimeException(e); } });
    }

    void handle(int cmd, JSONObject q, byte[] tail) throws Exception {
        long sid = q.optLong("session");
        switch (cmd) {
            case 1: {
                String t = q.optString("token");
                if (boundToken == null && !t.isEmpty()) boundToken = t;
                message(1, json("status", t.isEmpty() || t.equals(boundToken) ? 0 : 1), null);
                break;
            }
            case 3: message(3, json("volume", battery, "voltage", voltage), null); break;
            case 11: {
                List<BlePen.Rec> l = new ArrayList<>();
                synchronized (sessions) { for (BlePen.Rec r : sessions) if (r.id > q.optLong("start")) l.add(r); }
                byte[][] e = new byte[l.size()][];
                for (int i = 0; i < e.length; i++)   // [sid u32][size u32][type u16] (C1Max: + [duration ms u32])
                    e[i] = BlePen.frame(4, l.get(i).id, 4, l.get(i).audio.size(), 2, l.get(i).type, c1max ? 4 : 0, l.get(i).frames() * 10);
                message(11, json("uid", q.optLong("uid"), "status", 0, "count", l.size(), "offset", 0), BlePen.frame(flat(e)));
                break;
            }
            case 12: {
                BlePen.Rec r = find(sid);
                message(12, json("session", sid, "status", r == null ? 1 : 0), null);
                if (r == null) break;
                int s = q.optInt("start"), e = q.optInt("end");
                int off = c1max ? Math.max(0, s - 1) * 80 : s, end = c1max ? off + e * 80 : e;
                end = end <= off ? r.audio.size() : Math.min(end, r.audio.size());
                content(r, off, end, ++download);
                break;
            }
            case 14: {
                BlePen.Rec r = find(sid);
                if (r != null) sessions.remove(r);
                message(14, json("session", sid, "status", r == null ? 1 : 0), null);
                break;
            }
            case 15: download++; break;
            case 100:   // a started test (operate 1) streams a few packets, 300 ms apart; the count so far as index
                for (int i = 1; i <= (q.optInt("operate") == 1 ? 3 : 1); i++) { if (i > 1) Thread.sleep(300); message(100, json("index", 10 * i), new byte[Math.max(0, q.optInt("pack_size"))]); }
                break;
            case 16: otaUid = q.optInt("uid"); otaSize = q.optInt("file_size"); otaGot = 0; message(16, json("uid", otaUid, "status", 0, "Version", version), null); break;
            case 18:
                otaGot += tail.length;
                if (otaGot >= otaSize) message(17, json("uid", otaUid, "status", 0), null);
                else message(18, json("uid", otaUid, "start", otaGot), null);
                break;
            default: break;
        }
    }

    /** FILE_CONTENT packets of 10 frames (800 bytes): {"session","offset","length"} + audio; a STOP_DOWN or new download ends it. */
    void content(BlePen.Rec r, int off, int end, int token) {
        if (token != download || off >= end || !isOpen()) return;
        int n = Math.min(800, end - off);
        try {
            message(13, json("session", (long) r.id, "offset", off, "length", n), Arrays.copyOfRange(r.audio.toByteArray(), off, off + n));
        } catch (Exception e) { throw new RuntimeException(e); }
        worker.execute(() -> content(r, off + n, end, token));
    }

    /** The pen closed its Wi-Fi (status 0), or tells that it cannot record on Wi-Fi (tips 1). */
    public void closeWifi() throws Exception { message(4, json("status", 0), null); }
    public void recordTip() throws Exception { message(5, json("tips", 1), null); }

    BlePen.Rec find(long id) {
        synchronized (sessions) { for (BlePen.Rec r : sessions) if (r.id == id) return r; }
        return null;
    }
    static Object[] flat(byte[][] e) {
        Object[] o = new Object[e.length * 2];
        for (int i = 0; i < e.length; i++) { o[2 * i] = -1; o[2 * i + 1] = e[i]; }
        return o;
    }

    @Override public void onClose(int code, String reason, boolean remote) { download++; }
    @Override public void onError(Exception e) {}
}
