/*
 * Walks a pen firmware update over simulated Bluetooth. The pen starts at V12 and is paired from
 * Home. The backend holds a V12-to-V13 offer whose MD5 and size come from the real image, but the
 * stored object is first some other bytes. The info page shows the new-version mark and the update
 * page shows the release notes. The first download fails its check and leaves the pen at V12.
 * After the real image is stored and update is pressed again, the pen reports V13 and the finish
 * toast appears.
 */
package com.evrovan.teemo.translatepen.business.upgrade;

import static org.junit.Assert.*;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.Tr2C1Pen;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.setting.view.DeviceInfoActivity;
import java.math.BigInteger;
import java.security.MessageDigest;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The connected pen's info page finds the firmware the backend offers; the update page downloads it, checks it
 *  (a damaged download is refused), pushes it over BLE and the pen installs it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenUpgradeTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void offeredFirmwareIsDownloadedPushedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(3600000, 0));   // the pen's intro video (long: Robolectric doubles a looping player's events each loop)
        Seed.signIn();
        BluetoothAdapter.getDefaultAdapter().enable();
        Tr2C1Pen pen = Tr2C1Pen.c1();
        // The image's MD5 and length go into the offer, so the damaged bytes stored first cannot
        // pass as this image.
        byte[] fw = Tr2C1Pen.filler(100);
        String base = StandInServers.start();
        StandInServers.backend().objects.put("fw/c1.bin", "a damaged image".getBytes());   // first served damaged: its checksum fails
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(fw)));
        // A single firmware step, V12 to V13, is offered; its url, md5 and size are spliced into
        // the JSON text.
        JsonObject offer = new JsonParser().parse("{\"upgradable_info\":{\"id\":\"1\",\"user_id\":0,\"alert\":0,"
                + "\"release\":{\"release_id\":1,\"version\":\"V13\",\"brief_updates\":\"\",\"updates\":\"Faster sync\",\"push_notice\":0,\"alert\":0,\"silent_alert\":0},"
                + "\"firmwares\":{\"add\":[{\"from_version\":\"V12\",\"to_version\":\"V13\",\"url\":\"" + base + "/store/fw/c1.bin\",\"md5\":\"" + md5 + "\",\"size\":" + fw.length + "}]}}}").getAsJsonObject();
        StandInServers.backend().upgrades.put(pen.sn, offer);                 // the server's release for this pen
        android.app.Activity home = Seed.pairFromHome(pen);                   // paired from Home's pen bar
        DeviceInfoActivity info = Seed.penInfo(home).get();
        // Allows up to 15 s for pairing, registration with the backend and the offer lookup before
        // the new-version mark shows.
        Seed.idle(15000, () -> info.findViewById(R.id.iv_new).isShown());     // registered, the offer found
        Seed.draw(info);
        Seed.shows(info.findViewById(R.id.iv_new));
        // The pen's registration must have reached the backend, keyed by its serial.
        assertTrue(StandInServers.backend().pens.containsKey(pen.sn));
        info.findViewById(R.id.cl_version).performClick();
        Intent next = Shadows.shadowOf(info).getNextStartedActivity();
        DeviceUpdateActivity update = Robolectric.buildActivity(DeviceUpdateActivity.class, next).setup().get();
        Seed.draw(update);
        TextView content = update.findViewById(R.id.tv_content_upgrade);
        Seed.shows(content);
        assertEquals("Faster sync", content.getText().toString());
        Intent svc = new Intent(app, FileDownloadService.SeparateProcessService.class);   // FileDownloader's service, bound in-process
        // FileDownloader reaches its download service through a bind; the service is built
        // in-process and its binder registered, so the bind succeeds under Robolectric.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(svc.getComponent(), Robolectric.buildService(FileDownloadService.SeparateProcessService.class, svc).create().get().onBind(svc));
        TextView error = update.findViewById(R.id.tv_error_tip);
        update.findViewById(R.id.btn_update).performClick();
        Seed.idle(10000, () -> error.isShown());
        // The damaged bytes fail the md5 check, so the page shows the failure tip.
        assertEquals(app.getString(R.string.update_fail), error.getText().toString());
        assertEquals("V12", pen.version);                                    // nothing pushed to the pen
        StandInServers.backend().objects.put("fw/c1.bin", fw);
        update.findViewById(R.id.btn_update).performClick();                   // "download again"
        // Allows up to 30 s for the download, the Bluetooth push and the pen's install; both the
        // pen's new version and the finish toast must be seen.
        Seed.idle(30000, () -> "V13".equals(pen.version) && app.getString(R.string.finish_update).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("V13", pen.version);
        assertEquals(app.getString(R.string.finish_update), ShadowToast.getTextOfLatestToast());
        Seed.draw(update);
    }
}
