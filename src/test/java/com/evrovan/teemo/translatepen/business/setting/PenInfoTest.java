package com.evrovan.teemo.translatepen.business.setting;

import static org.junit.Assert.*;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.Tr2C1Pen;
import com.evrovan.teemo.bluetooth.BlueManager;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.setting.view.DeviceInfoActivity;
import com.evrovan.teemo.translatepen.business.upgrade.DeviceUpdateActivity;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 9: the pen's info page: without a pen the update entry refuses; with one it shows battery and opens the update. */
@RunWith(RobolectricTestRunner.class)
public class PenInfoTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @org.junit.Before
    public void media() {   // the pen's intro video: a second long, already past its first frame
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> s.setCurrentPosition(200));
    }

    static boolean until(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20); }
        return c.getAsBoolean();
    }

    @Test
    public void versionRefusedWithoutPenThenBatteryShownAndUpdateOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfoActivity none = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        none.findViewById(R.id.cl_version).performClick();
        assertEquals(none.getString(R.string.device_version_not_get), ShadowToast.getTextOfLatestToast());
        BluetoothAdapter.getDefaultAdapter().enable();
        Tr2C1Pen pen = Tr2C1Pen.c1();
        BlueManager blue = BlueManager.getInstance();
        blue.connect(app, pen.advertise(), "5678", pen.version, pen.sn, 1);   // as the picker does
        assertTrue(until(() -> Boolean.TRUE.equals(blue.getBtGetConfigCompleteUI().getValue())));
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        TextView battery = info.findViewById(R.id.tv_battery);
        assertTrue(until(() -> "80%".equals(battery.getText().toString())));
        info.findViewById(R.id.cl_version).performClick();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceUpdateActivity.class.getName(), next.getComponent().getClassName());
    }
}
