// Stand-in for a TR2 (SN 502...) or C1 (SN 506.../520...) pen over BLE: the pen side of the "C1 action"
// frames of shared/findings/area_device.md §A.1 (20-byte commands on 2bb1, answers on 2bb0, audio on b001
// as [index u24][80][80 bytes], OTA and AMR data on b002/b003), plus the config service dd68. Each answers in the
// layouts the app reads it by: the TR2's for any SN but 506... (BlueManager's model), 20 ms frames only for 502... (PenTransform).
package com.evrovan.standin.pen;

import java.nio.charset.StandardCharsets;
import java.util.*;

public class Tr2C1Pen extends BlePen {
    static final UUID FILE_OUT = uuid("b001"), OTA_IN = uuid("b002"), AMR_IN = uuid("b003"),
            VERSION = uuid("d001"), SN = uuid("d003"), STATE = uuid("d005"), TIME = uuid("d007"), VOLUME = uuid("d009"), BLE_VERSION = uuid("d00a");
    final boolean tr2;
    final int frameMs;
    int bound = -1, clockOffset, download, amrUid, amrGot, amrFrames;
    public int led, recordType;                                     // the light and record type the app set
    boolean capacitiesSent, streaming;
    Rec recording;                  // the recording in progress, if any
    boolean paused;
    int otaUid, otaSize, otaGot;
    String otaTo;

    public Tr2C1Pen(String sn) {
        super(sn, null, "V12");
        tr2 = !sn.startsWith("506");
        frameMs = sn.startsWith("502") ? 20 : 10;
        int rw = android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ | android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
        int wnr = android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
        service("cc68", "b002", wnr, "b001", android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY, "b003", wnr);
        service("dd68", "d001", rw, "d003", rw, "d005", rw, "d007", rw, "d009", rw, "d00a", rw);
        set(VERSION, frame(1, (int) version.charAt(0), 3, Integer.parseInt(version.substring(1))));
        set(SN, sn.getBytes(StandardCharsets.US_ASCII));
        set(STATE, new byte[]{0, 0});
        set(VOLUME, new byte[]{(byte) volume, 0});
        set(BLE_VERSION, frame(4, 3));
    }
    public static Tr2C1Pen tr2() { return new Tr2C1Pen("5020190800001234"); }
    public static Tr2C1Pen c1() { return new Tr2C1Pen("5060190800005678"); }

    void cmd(Object... wv) { send(CMD_OUT, frame(wv)); }

    @Override protected void onConnected() { capacitiesSent = false; }

    @Override protected void onWrite(UUID c, byte[] v) {
        if (c.equals(TIME)) { clockOffset = le(v, 0, 4) - now(); return; }
        if (c.equals(VOLUME)) { volume = v.length > 0 ? v[0] : volume; set(VOLUME, v); return; }
        if (c.equals(OTA_IN)) { ota(v); return; }
        if (c.equals(AMR_IN)) { if (++amrGot == amrFrames) cmd(2, 0x17, 4, amrUid); return; }
        if (!c.equals(CMD_IN)) return;
        int sid = le(v, 2, 4);
        switch (le(v, 0, 2)) {
            case 0x02: stopRecording(); break;
            case 0x03: if (recording != null && !paused) { paused = true; if (streaming) send(FILE_OUT, frame(3, 0, 1, 1, 1, 1)); cmd(2, 0x02, 4, recording.id, 2, recording.frames()); state(); } break;   // a pause ends the live file
            case 0x04: if (recording != null && paused) { paused = false; cmd(2, 0x01, 4, recording.id, 2, recording.frames()); state(); record(recording); } break;
            case 0x05: if (recording != null) cmd(2, paused ? 0x02 : 0x01, 4, recording.id, 2, recording.frames()); else cmd(2, 0x03, 4, 0, 2, 0); break;
            case 0x06: sessions(sid); break;
            case 0x07: files(sid); break;
            case 0x08: {
                Rec r = find(sid);
                int start = Math.max(1, le(v, 8, tr2 ? 3 : 4)), end = tr2 || le(v, 12, 4) <= start ? 0 : le(v, 12, 4);   // an end not past the start: to the end
                cmd(2, 0x0B, 1, r == null ? 1 : 0);                       // FILE_HEADER: 1 = error (no such session)
                if (r != null && r == recording) streaming = true;         // the recording in progress: live from here
                else if (r != null) stream(r, start, end, ++download);
                break;
            }
            case 0x09: download++; break;
            case 0x0A: startRecording(true); break;
            case 0x0B: streaming = false; break;
            case 0x0E:                                                     // the app's capacities: answer once per link
                int key = le(v, 6, 2);
                int changed = bound >= 0 && key != 0 && key != bound ? 1 : 0;
                if (bound < 0 && key != 0) bound = key;
                if (!capacitiesSent) { capacitiesSent = true; cmd(2, 0x0E, 2, 1, 1, 0, 1, changed); }
                break;
            case 0x0F: otaUid = sid; otaTo = (char) v[10] + "" + le(v, 11, 3); otaSize = le(v, 14, 4); otaGot = 0; cmd(2, 0x0F, 4, otaUid, 4, 0); break;
            case 0x10: version = otaTo; set(VERSION, frame(1, (int) version.charAt(0), 3, Integer.parseInt(version.substring(1)))); cmd(2, 0x11, 4, sid, 1, 0); break;
            case 0x11: {                                                   // SSN in three frames of up to 16 characters
                String ssn = "SSN" + sn + sn + sn.substring(0, 13);
                for (int i = 0; i < 3; i++) cmd(2, 0x12, 1, i + 1, 1, 16, 16, ssn.substring(i * 16, i * 16 + 16).getBytes(StandardCharsets.US_ASCII));
                break;
            }
            case 0x12: { Rec t = new Rec(0, 0, filler(Math.max(1, v[2] & 0xff))); stream(t, 1, 0, ++download); break; }
            case 0x13: simultaneous(true); break;
            case 0x14: simultaneous(false); break;
            case 0x15: if (le(v, 2, 2) == bound || bound < 0) bound = -1; disconnect(); break;
            case 0x16: amrUid = sid; amrGot = 0; amrFrames = Math.max(1, le(v, 6, 4) / Math.max(1, le(v, 10, 2))); cmd(2, 0x16, 4, sid, 3, 0, 3, amrFrames); break;
            case 0x17: cmd(2, 0x17, 4, sid); break;
            case 0x19: bound = -1; break;
            case 0x1A: cmd(2, 0x18, 4, led); break;
            case 0x1B: led = le(v, 2, 2); break;
            case 0x1C: {
                long used = 0;
                for (Rec r : sessions) used += r.audio.size();
                cmd(2, 0x19, 4, 4L * 1024 * 1024, 4, 4L * 1024 * 1024 - used / 1024, 4, 80 * 1000 / frameMs, 1, 1);
                break;
            }
            case 0x1D: recordType = v[2]; break;
            default: break;                                               // 0C/0D finish, 18 KSX, 1E mode: nothing to answer
        }
    }
    void state() { set(STATE, new byte[]{(byte) (recording == null ? 0 : paused ? 2 : 1), 0}); }

    /** Session list after the given id: TR2 4 ids a frame, C1 10 (id, seconds) a frame; a 0 id ends it. */
    void sessions(int after) {
        List<Rec> l = new ArrayList<>();
        for (Rec r : sessions) if (r.id > after && r != recording) l.add(r);
        int per = tr2 ? 4 : 10;
        for (int i = 0; i <= l.size(); i += per) {
            List<Object> f = new ArrayList<>(Arrays.asList(2, 0x09));
            for (int k = i; k < Math.min(i + per, l.size()); k++) {
                f.add(4); f.add(l.get(k).id);
                if (!tr2) { f.add(4); f.add(l.get(k).frames() * frameMs / 1000); }
            }
            if (l.size() - i < per) { f.add(tr2 ? 4 : 8); f.add(0); }
            cmd(f.toArray());
        }
    }

    /** Files of a session: each recording is one file, id 1, its size given as duration in ms; a 0 id ends the list. */
    void files(int sid) {
        Rec r = find(sid);
        if (r == null) cmd(2, 0x0A, 2, 0, 4, 0);
        else cmd(2, 0x0A, 2, 1, 4, r.frames() * frameMs, 2, 0, 4, 0);
    }

    /** Streams frames start..end (1-based; end 0 = all) on b001, one message at a time so a stop can come between. */
    void stream(Rec r, int index, int end, int token) {
        int last = end <= 0 ? r.frames() : Math.min(end, r.frames());
        if (token != download) return;
        if (index > last) {
            send(FILE_OUT, frame(3, 0, 1, 1, 1, 1));                      // end packet: index 0, eod 1
            cmd(2, 0x0C, 1, 1, 1, 2, 2, crc(r.audio.toByteArray()));
            return;
        }
        send(FILE_OUT, frame(3, index, 1, 80, 80, r.frame(index)));
        pen.post(() -> stream(r, index + 1, end, token));
    }

    /** A recording started from the app (realtime) or the pen's button. */
    public void startRecording(boolean live) {
        pen.post(() -> {
            if (recording == null) { recording = new Rec(now() + clockOffset, 0, new byte[0]); sessions.add(recording); paused = false; }
            streaming = live;
            if (live) cmd(2, 0x04, 4, recording.id, 4, recording.frames() + 1);
            cmd(2, 0x01, 4, recording.id, 2, recording.frames());
            state();
            record(recording);
        });
    }

    public void stopRecording() {
        pen.post(() -> {
            if (recording == null) { cmd(2, 0x03, 4, 0, 2, 0); return; }
            Rec r = recording;
            recording = null;
            if (streaming) send(FILE_OUT, frame(3, 0, 1, 1, 1, 1));
            streaming = false;
            cmd(2, 0x03, 4, r.id, 2, r.frames());
            state();
        });
    }

    /** Simultaneous interpretation: a recording streamed live from its start, told by START_SIMUL(id); STOP_SIMUL ends it. */
    void simultaneous(boolean start) {
        pen.post(() -> {
            boolean busy = recording != null;   // a recording already going: the start is refused (id 0)
            if (start && !busy) { recording = new Rec(now() + clockOffset, 0, new byte[0]); sessions.add(recording); paused = false; streaming = true; record(recording); }
            if (!start && busy) { recording = null; if (streaming) send(FILE_OUT, frame(3, 0, 1, 1, 1, 1)); streaming = false; }
            state();
            if (start) cmd(2, 0x13, 4, busy ? 0 : recording.id); else cmd(2, 0x14);
        });
    }

    /** The wearer speaks: recorded frames carry a loud 400 Hz tone (16-bit PCM at 4 kHz, as the codec stand-in reads frames). */
    public volatile boolean speaking;

    static byte[] voiced() {
        byte[] b = new byte[80];
        for (int i = 0; i < 40; i++) { int s = (int) (8000 * Math.sin(i * 2 * Math.PI / 10)); b[2 * i] = (byte) s; b[2 * i + 1] = (byte) (s >> 8); }
        return b;
    }

    /** Adds two frames every two frame periods while recording, and streams them when the app listens live. */
    void record(Rec r) {
        if (recording != r || paused) return;
        for (int i = 0; i < 2; i++) {
            byte[] f = speaking ? voiced() : filler(1);
            r.audio.write(f, 0, 80);
            if (streaming) send(FILE_OUT, frame(3, r.frames(), 1, 80, 80, f));
        }
        later(() -> record(r), 2L * frameMs);
    }

    /** OTA data on b002: [index u24][len u8][crc u16][data]; the pen asks for more until it has the whole image. */
    void ota(byte[] v) {
        otaGot += v.length > 6 ? v[3] & 0xff : 0;
        if (otaGot >= otaSize && otaSize > 0) { cmd(2, 0x10, 4, otaUid); otaSize = 0; }
    }

    static int crc(byte[] d) {
        int c = 0xFFFF;
        for (byte b : d) { c ^= b & 0xff; for (int i = 0; i < 8; i++) c = (c & 1) != 0 ? (c >>> 1) ^ 0xA001 : c >>> 1; }
        return c;
    }
}
