package com.evrovan.teemo.translatepen.manager.phonerecord;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.business.chat.ChatTest;
import com.evrovan.teemo.translatepen.room.RecordType;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 16: recording with the phone mic, transcribed live by the speech stand-in, kept as WAV and MP3. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRecordTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void phoneRecordingShowsTextLiveAndKeepsTheAudio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatTest.signIn(app);
        ChatTest.speakIntoMic();
        PhoneLongRecordingHandler h = PhoneLongRecordingHandler.INSTANCE;
        List<String> texts = new ArrayList<>();
        int[] memo = {0};
        h.getResult().observeForever(r -> { if (r != null) { texts.add(r.getSentence().getContent()); memo[0] = r.getSessionId(); } });
        List<String> partial = new ArrayList<>();
        h.getPartialResult().observeForever(r -> { if (r != null && !r.getResult().isEmpty()) partial.add(r.getResult()); });
        h.startRecordingWithType("u-1", RecordType.Common); // as LongRecordingViewModel.startRecord does
        ChatTest.idle(7000);
        assertTrue(partial.size() >= 2 && texts.size() == 1 && texts.get(0).startsWith("[speech 0.00-")); // live, before the stop
        h.stopCapture();
        ChatTest.idle(3000);
        List<File> files = Files.walk(app.getExternalFilesDir(null).getParentFile().toPath()).map(p -> p.toFile())
                .filter(f -> f.getName().startsWith(memo[0] + ".")).collect(Collectors.toList());
        assertTrue(files.toString(), files.stream().anyMatch(f -> f.getName().endsWith(".wav") && f.length() > 16000 * 2 * 3));
        File mp3 = files.stream().filter(f -> f.getName().startsWith(memo[0] + ".mp")).findFirst().get(); // its extension is a lost string
        byte[] head = Files.readAllBytes(mp3.toPath());
        assertTrue(head.length > 1000 && (head[0] == 'I' && head[1] == 'D' || (head[0] & 0xFF) == 0xFF)); // an MP3 stream
    }
}
