package com.evrovan.teemo.translatepen.business.home;

import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.BlePen;
import com.evrovan.standin.pen.Tr2C1Pen;
import com.evrovan.teemo.bluetooth.BlueManager;
import com.evrovan.teemo.bluetooth.State;
import com.evrovan.teemo.translatepen.manager.CloudService;
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles;
import com.evrovan.teemo.translatepen.room.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Once connected, the pen's recordings are synced over BLE into the signed-in user's sessions, with their audio;
 *  a pen of a second model paired later brings its recordings (older ones too) beside the first pen's, which stay. */
@RunWith(RobolectricTestRunner.class)
public class PenSyncTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    static long synced(String deviceId) throws Exception {
        return Seed.off(() -> Seed.db().getSessionDao().getAllSession("u1")).stream()
                .filter(s -> deviceId.equals(s.getDeviceId()) && s.getSyncStatus() == SyncStatus.Synchronized).count();
    }

    @Test
    public void penRecordingsSyncIntoSessionsBesideASecondPens() throws Exception {
        Seed.signIn();
        CloudService.Companion.getInstance().getCloudSessionList();   // as Home does on start: the user's (empty) cloud list
        BluetoothAdapter.getDefaultAdapter().enable();
        Tr2C1Pen pen = Tr2C1Pen.c1();
        BlueManager blue = BlueManager.getInstance();
        blue.connect(RuntimeEnvironment.getApplication(), pen.advertise(), "5678", pen.version, pen.sn, 1);
        Seed.idle(120000, () -> synced("5678") == 3);
        assertEquals(3, synced("5678"));
        for (BlePen.Rec r : pen.sessions)
            assertArrayEquals(r.audio.toByteArray(), Files.readAllBytes(TranslatePenFiles.INSTANCE.getAudioFile("u1", r.id, pen.sn, RecordType.Common).toPath()));

        pen.disconnect();                                              // the first pen goes off; a TR2 is paired
        Seed.idle(10000, () -> blue.getBtState() == State.STATE_DISCONNECTED);
        Tr2C1Pen tr2 = Tr2C1Pen.tr2();
        tr2.sessions.clear();                                           // its recordings: all before the first pen's newest
        for (int i = 0; i < 2; i++) tr2.sessions.add(new BlePen.Rec(pen.sessions.get(2).id - 3600 * (i + 1), 0, BlePen.filler(1000)));
        blue.connect(RuntimeEnvironment.getApplication(), tr2.advertise(), "1234", tr2.version, tr2.sn, 1);
        Seed.idle(120000, () -> synced("1234") == 2);
        assertEquals(2, synced("1234"));
        assertEquals("the first pen's recordings stay", 3, synced("5678"));
        for (BlePen.Rec r : pen.sessions)
            assertTrue(TranslatePenFiles.INSTANCE.getAudioFile("u1", r.id, pen.sn, RecordType.Common).exists());
    }
}
