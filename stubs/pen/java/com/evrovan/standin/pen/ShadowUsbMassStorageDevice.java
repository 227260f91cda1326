// Stand-in for a pen plugged in as USB mass storage, for libaums' UsbMassStorageDevice (com.github.mjdev:libaums:0.5.5):
// a Robolectric shadow that finds the plugged pen, skips the USB/SCSI set-up and gives one partition whose
// file system is the pen's volume (DirUsbFile). plug() lays the volume out as the app's OTG code lists it:
// <SN>.TXT with the 16-digit serial at the root, and RECORD/<yyyyMMdd>/<HH_mm_ss>.AVC per recording.
// Needs libaums instrumented: robolectric.properties instrumentedPackages=com.github.mjdev.libaums and
// shadows=com.evrovan.standin.pen.ShadowUsbMassStorageDevice.
package com.evrovan.standin.pen;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Context;
import android.hardware.usb.*;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.partition.Partition;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = UsbMassStorageDevice.class, isInAndroidSdk = false)
public class ShadowUsbMassStorageDevice {
    static File volume;
    static UsbDevice usb;
    static UsbInterface storage;

    /** Plugs a pen with the given serial and recordings: writes its volume under dir and attaches it to the UsbManager. */
    public static UsbDevice plug(File dir, String sn, List<BlePen.Rec> recs) throws IOException {
        new File(dir, "RECORD").mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(dir, sn.substring(12) + ".TXT"))) { o.write(("SN:" + sn + "\r\n").getBytes("GBK")); }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()), time = new SimpleDateFormat("HH_mm_ss", Locale.getDefault());
        for (BlePen.Rec r : recs) {
            Date d = new Date(r.id * 1000L);
            File f = new File(dir, "RECORD/" + day.format(d) + "/" + time.format(d) + ".AVC");
            f.getParentFile().mkdirs();
            try (FileOutputStream o = new FileOutputStream(f)) { r.audio.writeTo(o); }
        }
        storage = new UsbInterface(0, 0, "storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80);
        usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "pen", "pen", "1.0",
                new UsbConfiguration[0], sn, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String pkg) { return sn; }
                });
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usb, true);
        volume = dir;
        return usb;
    }

    public static void unplug() {
        if (usb != null) shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).removeUsbDevice(usb);
        volume = null;
        usb = null;
    }

    @Implementation
    protected static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        if (volume == null) return new UsbMassStorageDevice[0];
        return new UsbMassStorageDevice[]{ReflectionHelpers.callConstructor(UsbMassStorageDevice.class,
                from(UsbManager.class, context.getSystemService(UsbManager.class)), from(UsbDevice.class, usb),
                from(UsbInterface.class, storage), from(UsbEndpoint.class, null), from(UsbEndpoint.class, null))};
    }

    @Implementation
    protected void init() throws IOException {
        if (volume == null) throw new IOException("pen unplugged");
    }

    @Implementation
    protected List<Partition> getPartitions() {
        Partition p = ReflectionHelpers.callConstructor(Partition.class);
        ReflectionHelpers.setField(p, "fileSystem", DirUsbFile.fileSystem(volume));
        return Collections.singletonList(p);
    }

    @Implementation
    protected void close() {}
}
