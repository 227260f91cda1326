/*
 * Exercises the pen over USB, with ShadowUsbMassStorageDevice configured as a shadow for the
 * libaums package. With no pen plugged, the OTG page shows the not_pen_found text. A TypedPen.c2
 * pen's serial and sessions are then plugged from a temporary directory, and the attach intent to
 * OtgLauncherActivity connects OtgManager. The OTG page lists three items, and connecting the OTG
 * proxy brings three sessions into the session table. The local until pumps the looper for
 * background work.
 */
package com.evrovan.teemo.translatepen.business.otg;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.ShadowUsbMassStorageDevice;
import com.evrovan.standin.pen.TypedPen;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.evrovan.teemo.translatepen.business.home.Seed;
import org.robolectric.shadows.ShadowLooper;

/** The pen over USB: no pen is told, a plugged pen's recordings are listed and imported as sessions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = ShadowUsbMassStorageDevice.class, instrumentedPackages = "com.github.mjdev.libaums")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtgImportTest {
    /**
     * Runs once before the test, so the backend is up before the OTG pages are built.
     */
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /**
     * Unlike Ui.until, this returns the final check instead of asserting, so callers wrap it in
     * assertTrue. It allows up to 200 rounds of 100 ms looper time plus 20 ms real sleep, about 4
     * s of wall time.
     */
    static boolean until(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20); }
        return c.getAsBoolean();
    }

    @Test
    public void noPenToldThenPluggedPenListedAndImported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device is set to report USB host support before any OTG page is built.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        OtgActivity none = Robolectric.buildActivity(OtgActivity.class).setup().get();
        Seed.draw(none);
        Seed.shows(none.findViewById(R.id.otg_toast));
        assertEquals(app.getString(R.string.not_pen_found), ((TextView) none.findViewById(R.id.otg_toast)).getText().toString());
        TypedPen pen = TypedPen.c2();
        // The pen's serial and sessions are plugged under a fresh temporary directory.
        ShadowUsbMassStorageDevice.plug(Files.createTempDirectory("pen").toFile(), pen.sn, pen.sessions);
        // Only the USB attach intent matters here; the launcher activity is not kept.
        Robolectric.buildActivity(OtgLauncherActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup();
        // The attach must bring OtgManager to CONNECT_SUCCESS before the page is opened again.
        assertTrue(until(() -> OtgManager.Companion.getINSTANCE().getState() == OtgManagerState.CONNECT_SUCCESS));
        OtgActivity page = Robolectric.buildActivity(OtgActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.otg_list);
        // The adapter count is polled rather than the laid-out rows.
        assertTrue(until(() -> list.getAdapter().getItemCount() == 3));
        Seed.draw(page);
        Seed.shows(list);
        com.evrovan.teemo.translatepen.hardware.HardwareFacade.INSTANCE.getOtgProxy().connect();   // as Home does on start
        com.evrovan.teemo.translatepen.room.SessionDao dao = com.evrovan.teemo.translatepen.room.MyDatabase.Companion.getDatabase(app).sessionDao();
        // Each round reads the sessions on a new joined thread, as the app keeps database work off
        // the main thread; an interrupted join counts as not done yet.
        assertTrue(until(() -> { java.util.List<?>[] l = new java.util.List<?>[1];
            Thread t = new Thread(() -> l[0] = dao.getAllSessions()); t.start();
            try { t.join(); } catch (InterruptedException e) { return false; }
            return l[0].size() == 3; }));
    }
}
