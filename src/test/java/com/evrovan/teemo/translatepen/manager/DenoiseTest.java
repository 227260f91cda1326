package com.evrovan.teemo.translatepen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.business.chat.ChatTest;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneLongRecordingHandler;
import com.evrovan.teemo.translatepen.App;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordService;
import com.evrovan.teemo.translatepen.room.DenoiseStatus;
import com.evrovan.teemo.translatepen.room.MyDatabase;
import java.io.File;
import com.evrovan.teemo.translatepen.room.RecordType;
import com.evrovan.teemo.translatepen.room.Session;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 22: cloud denoise of a recording: uploaded, denoised by the backend, the denoised audio downloaded. */
@RunWith(RobolectricTestRunner.class)
public class DenoiseTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void denoiseARecordingAndGetTheDenoisedAudio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatTest.signIn(app);
        ChatTest.speakIntoMic(); // a phone recording first
        int[] memo = {0};
        PhoneLongRecordingHandler.INSTANCE.getResult().observeForever(r -> { if (r != null) memo[0] = r.getSessionId(); });
        PhoneLongRecordingHandler.INSTANCE.startRecordingWithType("u-1", RecordType.Common);
        ChatTest.idle(6000);
        PhoneLongRecordingHandler.INSTANCE.stopCapture();
        ChatTest.idle(3000);
        DenoiseManager.Companion.getInstance().enqueueUploadNoise(memo[0]); // as the detail screen's denoise switch does
        ChatTest.idle(8000);
        String user = App.Companion.getInstance().getUserId();
        Session[] s = new Session[1];
        ChatTest.inBackground(() -> s[0] = MyDatabase.Companion.getDatabase(app).sessionDao().getSessionByType(user, memo[0]));
        assertEquals(DenoiseStatus.Denoised, s[0].getDenoiseState());
        File nr = TranslatePenFiles.INSTANCE.getNrFile(user, memo[0], PhoneRecordService.OutputFormat.Mp3.mExtName);
        assertTrue(nr.length() > 1000); // the denoised audio, downloaded
    }
}
