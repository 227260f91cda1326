package com.evrovan.teemo.translatepen.business.home;

import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.BlePen;
import com.evrovan.standin.pen.Tr2C1Pen;
import com.evrovan.teemo.bluetooth.BlueManager;
import com.evrovan.teemo.translatepen.manager.CloudService;
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles;
import com.evrovan.teemo.translatepen.room.*;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: once connected, the pen's recordings are synced over BLE into the signed-in user's sessions, with their audio. */
@RunWith(RobolectricTestRunner.class)
public class PenSyncTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    static long synced() throws Exception {
        return Seed.off(() -> Seed.db().getSessionDao().getAllSession("u1")).stream()
                .filter(s -> "5678".equals(s.getDeviceId()) && s.getSyncStatus() == SyncStatus.Synchronized).count();
    }

    @Test
    public void penRecordingsSyncIntoSessions() throws Exception {
        Seed.signIn();
        CloudService.Companion.getInstance().getCloudSessionList();   // as Home does on start: the user's (empty) cloud list
        BluetoothAdapter.getDefaultAdapter().enable();
        Tr2C1Pen pen = Tr2C1Pen.c1();
        BlueManager.getInstance().connect(RuntimeEnvironment.getApplication(), pen.advertise(), "5678", pen.version, pen.sn, 1);
        Seed.idle(120000, () -> synced() == 3);
        assertEquals(3, synced());
        for (BlePen.Rec r : pen.sessions)
            assertArrayEquals(r.audio.toByteArray(), Files.readAllBytes(TranslatePenFiles.INSTANCE.getAudioFile("u1", r.id, pen.sn, RecordType.Common).toPath()));
    }
}
