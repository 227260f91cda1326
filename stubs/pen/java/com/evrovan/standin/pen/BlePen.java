// Stand-in for the pen as a BLE peripheral (shared/findings/area_device.md §A): it advertises through
// Robolectric's LE scanner shadow, exposes the pen's GATT services to ShadowBluetoothGatt, answers every
// write, read, descriptor and MTU request with its callback (later, on the pen's own thread, as a real
// peripheral does) and hands each write to its family (Tr2C1Pen, TypedPen). Not the pen's firmware.
package com.evrovan.standin.pen;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public abstract class BlePen {
    /** One recording held by the pen: id = start time in unix seconds, audio in 80-byte frames. */
    public static class Rec {
        public final int id, type;
        public final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        public Rec(int id, int type, byte[] audio) { this.id = id; this.type = type; this.audio.write(audio, 0, audio.length); }
        public int frames() { return audio.size() / 80; }
        public byte[] frame(int index1) { return Arrays.copyOfRange(audio.toByteArray(), (index1 - 1) * 80, index1 * 80); }
    }

    public static UUID uuid(String s) { return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb"); }
    static final UUID CCCD = uuid("2902");
    static final UUID BATTERY = uuid("2a19"), CMD_IN = uuid("2bb1"), CMD_OUT = uuid("2bb0");

    public final String sn, name, address;
    public String version;                  // "V12": one character and a number
    public int battery = 80, volume = 8;
    public final List<Rec> sessions = new ArrayList<>();
    public final List<BluetoothGattService> services = new ArrayList<>();
    protected final Handler pen;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
    protected BluetoothGatt gatt;
    protected BluetoothGattCallback app;
    public BluetoothDevice device;
    private final Map<UUID, BluetoothGattCharacteristic> chars = new HashMap<>();

    /** name: the advertised name; null takes the first name the app's scan accepts plus the id (last 4 SN digits). */
    protected BlePen(String sn, String name, String version) {
        this.sn = sn;
        this.version = version;
        this.name = name != null ? name : appNamePrefix() + sn.substring(sn.length() - 4);
        this.address = String.format("C0:5E:%s:%s:%s:%s", sn.substring(8, 10), sn.substring(10, 12), sn.substring(12, 14), sn.substring(14, 16));
        HandlerThread t = new HandlerThread("pen-" + sn);
        t.start();
        pen = new Handler(t.getLooper());
        service("180f", "2a19", BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        service("1910", "2bb1", BluetoothGattCharacteristic.PROPERTY_WRITE, "2bb0", BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        set(BATTERY, new byte[]{(byte) battery});
        int frames = 3000;                    // three held recordings of 3000 frames each, a day apart
        for (int i = 0; i < 3; i++) sessions.add(new Rec((int) (System.currentTimeMillis() / 1000) - (3 - i) * 86400, 0, filler(frames)));
    }

    /** The first alternative of the app's own scan filter (BlueManager.bleRegex), read at run time. */
    static String appNamePrefix() {
        try {
            return ((String) Class.forName("com.evrovan.teemo.bluetooth.BlueManager").getField("bleRegex").get(null)).split("\\|")[0];
        } catch (Exception e) { return "Pen-"; }
    }

    /** Quiet, non-zero audio filler for a held recording (the decoders in stubs/native pass it through). */
    public static byte[] filler(int frames) {
        byte[] b = new byte[frames * 80];
        for (int i = 0; i < b.length; i += 2) { int v = (i * 7) % 5 - 2; b[i] = (byte) v; b[i + 1] = (byte) (v >> 8); }   // 16-bit samples of -2..2
        return b;
    }

    /** Adds a service: uuid, then pairs of characteristic uuid and properties; notify/indicate ones get a 2902 descriptor. */
    protected void service(String uuid, Object... cs) {
        BluetoothGattService s = new BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < cs.length; i += 2) {
            int p = (Integer) cs[i + 1];
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid((String) cs[i]), p,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0)
                c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(c);
            chars.put(c.getUuid(), c);
        }
        services.add(s);
    }

    protected void set(UUID c, byte[] value) { chars.get(c).setValue(value); }

    /** Manufacturer data as BlueManager.parseSpecificData reads it: [len][type] [len]['V' ver u16] [len][SN] [len][bond]. */
    protected byte[] advertisement() {
        byte[] s = sn.getBytes(StandardCharsets.US_ASCII);
        int v = Integer.parseInt(version.substring(1));
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(3 + 2 + 4 + s.length + 3); m.write(0xFF); m.write(0x4B); m.write(0x00);   // AD: manufacturer specific
        m.write(1); m.write(1);
        m.write(3); m.write(version.charAt(0)); m.write(v); m.write(v >> 8);
        m.write(s.length); m.write(s, 0, s.length);
        m.write(1); m.write(0);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        m.write(n.length + 1); m.write(0x09); m.write(n, 0, n.length);
        return m.toByteArray();
    }

    /** Makes the pen visible: a LE device with its name, a scan result for present and later scans, and GATT on connect. */
    public BluetoothDevice advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice d = shadowOf(device);
        d.setName(name);
        d.setType(BluetoothDevice.DEVICE_TYPE_LE);
        d.setGattConnectionInterceptor(this::attach);
        ScanResult r = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50, SystemClock.elapsedRealtimeNanos());
        if (adapter.getBluetoothLeScanner() != null) {
            ShadowBluetoothLeScanner sc = shadowOf(adapter.getBluetoothLeScanner());
            sc.addScanResult(r);
            for (ScanCallback cb : new ArrayList<>(sc.getScanCallbacks())) cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
        }
        return device;
    }

    /** connectGatt: offer the services, put the pen between the shadow and the app's callback, then report the link up once
     *  the app's request has returned (after the caller's current message, as over the air). */
    void attach(BluetoothGatt g) {
        ShadowBluetoothGatt s = shadowOf(g);
        gatt = g;
        app = s.getGattCallback();
        for (BluetoothGattService sv : services) {
            s.addDiscoverableService(sv);
            for (BluetoothGattCharacteristic c : sv.getCharacteristics()) s.allowCharacteristicNotification(c);
        }
        s.setGattCallback(relay);
        Runnable up = () -> pen.post(() -> { s.notifyConnection(address); onConnected(); });
        if (Looper.myLooper() != null) new Handler(Looper.myLooper()).post(up); else up.run();
    }

    /** Drops the link from the pen's side (power off, unpair). */
    public void disconnect() {
        pen.post(() -> { if (gatt != null) shadowOf(gatt).notifyDisconnection(address); });
    }

    /** The shadow calls back at once, inside the app's request; the pen answers a moment later (as over the air, after the
     *  request has returned) and in order, on its thread. */
    private final BluetoothGattCallback relay = new BluetoothGattCallback() {
        @Override public void onConnectionStateChange(BluetoothGatt g, int st, int ns) { pen.post(() -> app.onConnectionStateChange(g, st, ns)); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int st) { pen.post(() -> app.onServicesDiscovered(g, st)); }
        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int st) { later(() -> app.onMtuChanged(g, Math.min(mtu, 247), st), 1); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int st) { later(() -> app.onDescriptorWrite(g, d, st), 1); }
        @Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int st) { later(() -> app.onDescriptorRead(g, d, st), 1); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int st) {
            byte[] v = c.getValue();
            later(() -> app.onCharacteristicRead(g, c, v, st), 1);
        }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int st) {
            byte[] v = c.getValue() == null ? new byte[0] : c.getValue().clone();
            later(() -> { app.onCharacteristicWrite(g, c, st); onWrite(c.getUuid(), v); }, 1);
        }
    };

    /** Sends a notification or indication on characteristic c (2bb0 commands, b001 audio, 2a19 battery). */
    protected void send(UUID c, byte[] value) {
        if (app == null) return;
        BluetoothGattCharacteristic ch = chars.get(c);
        ch.setValue(value);
        app.onCharacteristicChanged(gatt, ch, value);
    }

    public void setBattery(int level) {
        battery = level;
        pen.post(() -> { set(BATTERY, new byte[]{(byte) level}); send(BATTERY, new byte[]{(byte) level}); });
    }

    /** Runs r on the pen's thread after ms of real time (the recording clock; Robolectric's looper clock stands still). */
    protected void later(Runnable r, long ms) { clock.schedule(() -> pen.post(r), ms, TimeUnit.MILLISECONDS); }

    protected void onConnected() {}

    /** A write from the app reached the pen: c is the characteristic, v the bytes. */
    protected abstract void onWrite(UUID c, byte[] v);

    // Little-endian helpers and a frame builder: frame(2, code, 4, value, ...) writes each value in the given width.
    static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = 0; i < n && off + i < b.length; i++) v |= (b[off + i] & 0xff) << (8 * i);
        return v;
    }
    static byte[] frame(Object... wv) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < wv.length; i += 2) {
            if (wv[i + 1] instanceof byte[]) {   // width -1: as is; otherwise cut or zero-padded to the width
                byte[] b = (byte[]) wv[i + 1];
                o.write((Integer) wv[i] < 0 ? b : Arrays.copyOf(b, (Integer) wv[i]), 0, (Integer) wv[i] < 0 ? b.length : (Integer) wv[i]);
                continue;
            }
            long v = ((Number) wv[i + 1]).longValue();
            for (int k = 0; k < (Integer) wv[i]; k++) o.write((int) (v >> (8 * k)));
        }
        return o.toByteArray();
    }
    static int now() { return (int) (System.currentTimeMillis() / 1000); }

    Rec find(int id) {
        for (Rec r : sessions) if (r.id == id) return r;
        return null;
    }
}
