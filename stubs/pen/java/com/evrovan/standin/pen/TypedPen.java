// Stand-in for a C2 (SN 521...), C1Max (524...), S1/S2 (540/541...) or E1/E2 (530/531...) pen over BLE: the pen
// side of the typed frames of shared/findings/area_device.md §A.2/§A.3 on 1910/2bb1 (in) and 2bb0 (out):
// [1][cmd u16][fields] commands, [2][sid u32][offset u32][size u8][data] audio, [3][index u32][size u8][data] OTA.
package com.evrovan.standin.pen;

import java.nio.charset.StandardCharsets;
import java.util.*;

public class TypedPen extends BlePen {
    final boolean s1e1, c1max;
    int clockOffset, led, scene, mode, download, otaUid, otaSize, otaGot;
    public int remoteMode = 1, noise, format = 2;                   // the S1/E1 remote's settings (APP_S1_SETTINGS: mode, noise, format)
    public String shownToken = "13572468";                          // the C1Max's bind token, shown on its screen in its QR code
    boolean streaming, paused, depaired;
    Rec recording;
    String otaTo;

    public TypedPen(String sn) {
        super(sn, null, "V20");
        s1e1 = sn.startsWith("54") || sn.startsWith("53");
        c1max = sn.startsWith("524");
    }
    public static TypedPen c2() { return new TypedPen("5210190800002468"); }
    public static TypedPen c1max() { return new TypedPen("5240190800001357"); }
    public static TypedPen s1() { return new TypedPen("5400190800009753"); }

    void cmd(int code, Object... wv) {
        Object[] f = new Object[wv.length + 4];
        f[0] = 1; f[1] = 1; f[2] = 2; f[3] = code;
        System.arraycopy(wv, 0, f, 4, wv.length);
        send(CMD_OUT, frame(f));
    }
    /** Free storage in KB: 8 GB less what its recordings take. */
    public long freeKB() {
        long used = 0;
        for (Rec r : sessions) used += r.audio.size();
        return 8L * 1024 * 1024 - used / 1024;
    }
    int state() { return recording == null ? 0 : paused ? 2 : 1; }
    int bytes() { return recording == null ? 0 : recording.audio.size(); }

    @Override protected void onWrite(UUID c, byte[] v) {
        if (!c.equals(CMD_IN) || v.length < 1) return;
        if (v[0] == 3) { ota(v); return; }
        int a = le(v, 3, 4);
        switch (le(v, 1, 2)) {
            case 0x01: {
                // C1Max: [major][minor][hw][token, as long as the shown one][key len][key][name len][name]; status 1: not the shown token,
                // and the pen drops the link
                int status = c1max && !Arrays.equals(Arrays.copyOfRange(v, 6, 6 + shownToken.length()), shownToken.getBytes(StandardCharsets.US_ASCII)) ? 1 : 0;
                cmd(0x01, 1, status, 2, 1, 1, 8);
                if (status != 0) { disconnect(); break; }
                depaired = false;
                cmd(0x02, 56, ("SSN" + sn).getBytes(StandardCharsets.US_ASCII), 1, (int) version.charAt(0), 3, Integer.parseInt(version.substring(1)), 1, 0);
                break;
            }
            case 0x03: cmd(0x03, 4, 0, 1, 0, 1, state(), 1, mode); break;
            case 0x04: clockOffset = a - now(); cmd(0x04, 4, a, 1, 0); break;
            case 0x05: depaired = true; disconnect(); break;                  // depaired, the pen drops the link
            case 0x06: cmd(0x06, 4, 8L * 1024 * 1024, 4, freeKB(), 4, 8000, 1, 0); break;
            case 0x08: if (v[3] == 2) { led = v[4]; scene = v[5]; mode = v[6]; } cmd(0x08, 1, led, 1, scene, 1, mode); break;
            case 0x09: cmd(0x09, 1, 0, 1, battery); break;
            case 0x0A: cmd(0x0A, 1, 0); break;
            case 0x0B: cmd(0x0B, 1, 0); break;
            case 0x0D: cmd(0x0D, 2, 1, 2, 0, 2, 0); break;
            case 0x14: start(v.length > 4 ? v[4] : 0); break;
            case 0x15: if (recording != null) { paused = true; cmd(0x15, 4, recording.id, 1, recording.type, 4, bytes(), 1, 0); } break;
            case 0x16: if (recording != null) { paused = false; cmd(0x16, 4, recording.id, 1, recording.type, 4, bytes(), 1, 0); record(recording); } break;
            case 0x17: stop(0); break;
            case 0x1A: sessions(a, le(v, 7, 4)); break;
            case 0x1C: {
                Rec r = find(a);
                cmd(0x1C, 4, a, 1, 0);
                if (r != null && r == recording) streaming = true;
                else if (r != null) { int off = Math.max(0, le(v, 7, 4)), len = le(v, 11, 4); sync(r, off, len <= 0 ? r.audio.size() : Math.min(r.audio.size(), off + len), ++download); }
                break;
            }
            case 0x1D: download++; streaming = false; cmd(0x1E); break;
            case 0x1E: { Rec r = find(a); if (r != null && r != recording) sessions.remove(r); cmd(0x1F, 4, a, 1, r == null ? 1 : 0); break; }
            case 0x32: otaUid = a; otaTo = (char) v[11] + "" + le(v, 12, 3); otaSize = le(v, 15, 4); otaGot = 0; cmd(0x34, 4, a, 4, 0, 4, otaSize); break;
            case 0x3D: cmd(0x3D, 4, 0, 1, 0); break;
            case 0x20: if (v[3] == 2) { remoteMode = v[4]; noise = v[5]; format = v[6]; } cmd(0x23, 1, remoteMode, 1, noise, 1, format, 1, 0); break;
            case 0x21: cmd(0x24, 4, sessions.size(), 1, Math.max(0, sessions.size() - a)); break;
            case 0x22: cmd(0x26, 1, recording == null ? 2 : 0); break;          // 2: not recording
            default: break;                                              // 0x33 pack fin, 0x65 rate test, 0x66 reset: nothing to answer
        }
    }

    /** Sessions with startId <= id <= endId (0 = no bound), 10 a frame: [uid u32][total u16][start u16] + [id][size][type lo][type hi]
     *  (C1Max: + [duration ms u32]). */
    void sessions(int from, int to) {
        List<Rec> l = new ArrayList<>();
        for (Rec r : sessions) if (r.id >= from && (to == 0 || r.id <= to) && r != recording) l.add(r);
        int i = 0;
        do {
            List<Object> f = new ArrayList<>(Arrays.asList(4, 0, 2, l.size(), 2, i));
            for (int k = i; k < Math.min(i + 10, l.size()); k++) {
                Collections.addAll(f, 4, l.get(k).id, 4, l.get(k).audio.size(), 1, l.get(k).type, 1, 0);
                if (c1max) Collections.addAll(f, 4, l.get(k).frames() * 10);
            }
            cmd(0x1A, f.toArray());
            i += 10;
        } while (i < l.size());
    }

    /** Audio bytes [off, end) as type-2 packets of 80, then an index-only end packet and the file tail. */
    void sync(Rec r, int off, int end, int token) {
        if (token != download) return;
        if (off >= end) {
            send(CMD_OUT, frame(1, 2, 4, r.id, 4, -1, 1, 1, 1, 1));
            cmd(0x1D, 4, r.id, 2, 0);
            return;
        }
        byte[] a = r.audio.toByteArray();
        int n = Math.min(80, end - off);
        send(CMD_OUT, frame(1, 2, 4, r.id, 4, off, 1, n, n, Arrays.copyOfRange(a, off, off + n)));
        pen.post(() -> sync(r, off + n, end, token));
    }

    /** A recording started by the app (REC_START with a scene) or from the pen's button. */
    public void start(int sceneCode) {
        pen.post(() -> {
            if (recording == null) { recording = new Rec(now() + clockOffset, sceneCode, new byte[0]); sessions.add(recording); }
            paused = false;
            cmd(0x18, 4, recording.id, 1, recording.type, 4, bytes(), 1, 0);
            cmd(0x14, 4, recording.id, 1, recording.type, 4, bytes(), 1, 0);
            record(recording);
        });
    }

    public void stop(int reason) {
        pen.post(() -> {
            if (recording == null) return;
            Rec r = recording;
            recording = null;
            if (streaming) send(CMD_OUT, frame(1, 2, 4, r.id, 4, -1, 1, 1, 1, 1));
            streaming = false;
            cmd(0x17, 4, r.id, 1, reason, 1, 1, 4, r.audio.size());
        });
    }

    /** Two frames every 20 ms while recording; sent live as type-2 packets when the app syncs the running session. */
    void record(Rec r) {
        if (recording != r || paused) return;
        for (int i = 0; i < 2; i++) {
            int off = r.audio.size();
            r.audio.write(filler(1), 0, 80);
            if (streaming) send(CMD_OUT, frame(1, 2, 4, r.id, 4, off, 1, 80, 80, filler(1)));
        }
        later(() -> record(r), 20);
    }

    /** OTA data [3][index u32][size u8][data]: when the image is whole, the pen reports the pack finished and the result. */
    void ota(byte[] v) {
        otaGot += Math.max(0, v.length - 6);
        if (otaSize > 0 && otaGot >= otaSize) {
            otaSize = 0;
            version = otaTo;
            cmd(0x33, 4, otaUid, 1, 0);
            cmd(0x32, 4, otaUid, 1, 0, 1, (int) otaTo.charAt(0), 3, Integer.parseInt(otaTo.substring(1)));
        }
    }
}
