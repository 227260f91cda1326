/*
 * Opens developer screens by explicit class-name intents and drives each one. The tests cover a
 * speed test against a WifiPen connected to the app's socket server, the decoding of a pen audio
 * file into PCM, a Larva init that logs a file length, a Larva start and stop against a paced mic,
 * and the speech SDK screen starting LarvaService. StandInServers are started once for the class,
 * and open fully sets up and draws each screen before use.
 */
package com.evrovan.teemo.translatepen;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.TypedPen;
import com.evrovan.standin.pen.WifiPen;
import com.evrovan.teemo.bluetooth.BlueManager;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity;
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState;
import com.evrovan.teemo.translatepen.larva.LarvaActivity;
import com.evrovan.teemo.translatepen.larva.LarvaService;
import com.evrovan.teemo.translatepen.larva.SpeechSDKActivity;
import com.evrovan.teemo.translatepen.util.FileUtil;
import com.evrovan.teemo.wifi.ServerSocketManager;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

/** The developer screens, each opened by its explicit intent as a developer opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevScreensTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    private static <T extends Activity> T open(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // The intent names the screen by class name within the app's package rather than by class
        // literal.
        T a = Robolectric.buildActivity(screen, new Intent().setClassName(app.getPackageName(), screen.getName())).setup().get();
        Seed.draw(a);
        return a;
    }

    @Test
    public void speedTestShowsRateOfPenPackets() throws Exception {
        RuntimeEnvironment.getApplication();
        TypedPen c2 = TypedPen.c2();
        // The channel name is set to the pen's serial before the pen connects.
        BlueManager.getInstance().setChannelName(c2.sn);
        WifiPen pen = new WifiPen(c2);
        assertTrue(pen.connectBlocking(5, TimeUnit.SECONDS));
        // The speed test starts only once the app's server socket reports the pen as connected.
        Seed.idle(10000, () -> ServerSocketManager.Companion.getInstance().getState() == SocketState.STATE_CONNECTED);
        TRTestActivity a = open(TRTestActivity.class);
        TextView show = a.findViewById(R.id.test_show);
        Button start = a.findViewById(R.id.btn_test_speed);
        ((EditText) a.findViewById(R.id.et_packageSize)).setText("80");
        start.performClick();
        Seed.idle(10000, () -> show.getText().toString().contains("rate"));
        Seed.draw(a);
        assertTrue(pen.received.contains(100));
        String t = show.getText().toString();
        // The received packet count must read 20 or 30; (?s) lets .* cross the text's line breaks.
        assertTrue(t, t.contains("packageSize: 80") && t.matches("(?s).*receivePackageCount: [23]0.*"));
        // A second tap stops the test and puts the button's idle label back.
        start.performClick();
        assertEquals("开始测速", start.getText().toString());
    }

    @Test
    public void testScreenDecodesThePenFileAndOpensSignIn() throws Exception {
        // Both files share a base name, and the test waits for the .pcm named after the .avc.
        File avc = new File(FileUtil.INSTANCE.getAppPath(), "1531711534_1.avc"), pcm = new File(avc.getParent(), "1531711534_1.pcm");
        avc.getParentFile().mkdirs();
        Files.write(avc.toPath(), new byte[80 * 25]);   // 25 CELT frames of the pen
        TestActivity a = open(TestActivity.class);
        a.findViewById(R.id.bt_l1).performClick();
        // 8000 bytes: 25 frames × 160 samples × 2 bytes per 16-bit sample.
        Seed.idle(5000, () -> pcm.length() == 25 * 160 * 2);
        assertEquals(25 * 160 * 2, pcm.length());   // 160 samples a frame
        a.findViewById(R.id.bt_login).performClick();
        // The launch from the login button is checked at once, with no idling.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void larvaInitTellsTheLengthOfItsFile() throws Exception {
        File mp3 = new File(FileUtil.INSTANCE.getAppPath(), "aa.mp3");
        mp3.getParentFile().mkdirs();
        // 3172 bytes: the extra 100 bytes show the length is truncated, since rounding up would
        // give 4.
        Files.write(mp3.toPath(), new byte[3 * 1024 + 100]);
        LarvaActivity a = open(LarvaActivity.class);
        a.findViewById(R.id.btn_init).performClick();
        // Only the last DDAI entry is checked, and it is read right after the click, with no
        // idling.
        java.util.List<ShadowLog.LogItem> said = ShadowLog.getLogsForTag("DDAI");
        assertEquals("File Length = 3", said.get(said.size() - 1).msg);   // in whole KiB
    }

    @Test
    public void larvaStopStopsTheFeed() throws Exception {
        java.util.concurrent.atomic.AtomicInteger reads = new java.util.concurrent.atomic.AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {   // a quiet mic at real pace, counting its reads
            @Override public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                // Sleeping size/16 ms keeps pace with 16 samples per ms at 16 kHz, e.g. 320
                // samples take 20 ms. The buffer is left untouched, so the mic stays quiet.
                try { Thread.sleep(size / 16); } catch (InterruptedException e) { return 0; }
                reads.incrementAndGet();
                return size;
            }
        });
        Seed.signIn();
        LarvaActivity a = open(LarvaActivity.class);
        a.findViewById(R.id.btn_start).performClick();
        Seed.idle(2000, null);
        a.findViewById(R.id.btn_stop).performClick();
        // This pause lets a read already under way at Stop finish before the count is taken.
        Seed.idle(1000, null);
        int after = reads.get();
        // The count must then stay flat for another 1.5 s.
        Seed.idle(1500, null);
        assertTrue(after > 0);
        assertEquals(after, reads.get());   // nothing reads the mic after Stop
    }

    @Test
    public void speechScreenStartsTheLarvaServiceWithoutItsLostKeys() throws Exception {
        SpeechSDKActivity a = open(SpeechSDKActivity.class);
        Intent started = Shadows.shadowOf(a).getNextStartedService();
        assertEquals(LarvaService.class.getName(), started.getComponent().getClassName());
        LarvaService service = Robolectric.buildService(LarvaService.class, started).create().get();   // its app id and key are lost: the token is not granted
        // Binding still returns a binder though the token is not granted.
        assertNotNull(service.onBind(started));
        ((EditText) a.findViewById(R.id.text1)).setText("hello");
        // Typing text and tapping the card must go through without throwing; nothing further is
        // asserted.
        a.findViewById(R.id.card1).performClick();
        Seed.draw(a);
    }
}
