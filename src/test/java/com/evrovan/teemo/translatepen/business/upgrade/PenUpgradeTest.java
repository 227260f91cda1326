package com.evrovan.teemo.translatepen.business.upgrade;

import static org.junit.Assert.*;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.Tr2C1Pen;
import com.evrovan.teemo.bluetooth.BlueManager;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.hardware.view.DeviceVersion;
import java.math.BigInteger;
import java.security.MessageDigest;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job 10: a firmware offered for the connected pen is downloaded, checked (a damaged download is refused), pushed over BLE and installed. */
@RunWith(RobolectricTestRunner.class)
public class PenUpgradeTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void offeredFirmwareIsDownloadedPushedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Seed.signIn();
        BluetoothAdapter.getDefaultAdapter().enable();
        Tr2C1Pen pen = Tr2C1Pen.c1();
        byte[] fw = Tr2C1Pen.filler(100);
        StandInServers.backend().objects.put("fw/c1.bin", "a damaged image".getBytes());   // first served damaged: its checksum fails
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(fw)));
        BlueManager blue = BlueManager.getInstance();
        blue.connect(app, pen.advertise(), "5678", pen.version, pen.sn, 1);
        Seed.idle(15000, () -> Boolean.TRUE.equals(blue.getBtGetConfigCompleteUI().getValue()));
        // the offer as the pen's info page passes it on (DeviceInfoViewModel.fetchFirmwareUpdate)
        DeviceVersion offer = new DeviceVersion("V13", "Faster sync", StandInServers.start() + "/store/fw/c1.bin", md5, fw.length, "V12", "V13", 0);
        DeviceUpdateActivity update = Robolectric.buildActivity(DeviceUpdateActivity.class, DeviceUpdateActivity.Companion.createIntent(app, offer)).setup().get();
        assertEquals("Faster sync", ((TextView) update.findViewById(R.id.tv_content_upgrade)).getText().toString());
        Intent svc = new Intent(app, FileDownloadService.SeparateProcessService.class);   // FileDownloader's service, bound in-process
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(svc.getComponent(), Robolectric.buildService(FileDownloadService.SeparateProcessService.class, svc).create().get().onBind(svc));
        TextView error = update.findViewById(R.id.tv_error_tip);
        update.findViewById(R.id.btn_update).performClick();
        Seed.idle(10000, () -> error.isShown());
        assertEquals(app.getString(R.string.update_fail), error.getText().toString());
        assertEquals("V12", pen.version);                                    // nothing pushed to the pen
        StandInServers.backend().objects.put("fw/c1.bin", fw);
        update.findViewById(R.id.btn_update).performClick();                   // "download again"
        Seed.idle(30000, () -> "V13".equals(pen.version) && app.getString(R.string.finish_update).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("V13", pen.version);
        assertEquals(app.getString(R.string.finish_update), ShadowToast.getTextOfLatestToast());
    }
}
