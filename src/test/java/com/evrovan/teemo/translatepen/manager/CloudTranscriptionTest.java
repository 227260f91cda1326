/*
 * Runs paid cloud transcription of a memo recording. The user is checked in with a passport entry
 * and given a one-hour transfer card. A processed but untranscribed session is stored, and a WAV
 * file is written at the path the app uses for that memo's audio. In the detail opened from Home,
 * "transcribe now" leads to the order confirm screen, whose create button enables once upload and
 * decode are done, and then to the pay screen. After payment the test waits for sentences in the
 * database and for them in the detail. It also waits for Home's row date to stop starting with
 * "19".
 */
package com.evrovan.teemo.translatepen.manager;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.pay.*;
import com.evrovan.teemo.translatepen.business.pay.LanguageManager;
import com.evrovan.teemo.translatepen.room.*;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import android.support.v7.widget.RecyclerView;
import com.evrovan.teemo.translatepen.business.shorthand.DetailTest;

/** From a Home row, the detail's "transcribe now" opens the order screen; the pen recording is uploaded, decoded,
 *  ordered with the user's transfer time, and its transcript comes back into the session and shows in the detail; Home's row
 *  shows when it was transcribed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudTranscriptionTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void recordingIsUploadedTranscribedAndItsTextComesBack() throws Exception {
        Seed.signIn();
        // Gson's lenient parser takes the unquoted names; this entry ties sgid-1 to user u1.
        JsonObject p = new JsonParser().parse("{userid:u1,mobile:'13800000000',uniqname:n,sgunionid:'union-1'}").getAsJsonObject();
        StandInServers.backend().passport.put("sgid-1", p);
        // Opening and closing the stream is enough to send the check-in request for sgid-1 to the
        // local server.
        new java.net.URL(StandInServers.start() + "/parrot/apis/user/v1/checkin?sgid=sgid-1").openStream().close();
        // A single transfer card with 3600 s of time and a validity window wide enough to cover
        // the test's dates.
        StandInServers.backend().setAssets("sgid-1", new JsonParser().parse("[{asset_id:c1,name:card,goods_id:g1,goods_type:GT_TRANSFERCARD,"
                + "value_duration:'3600s',value_int:0,max_value_duration:'3600s',max_value_int:0,expire_from:'2020-01-01T00:00:00Z',expire_to:'2099-01-01T00:00:00Z',"
                + "create_time:'2020-01-01T00:00:00Z',source_type:AST_BUY,source_info:'',transfer_speed:'',can_boost:false}]").getAsJsonArray());
        RecordManager.Companion.getInstance().initPayment();
        // Recognition is still at Created, so the session has no transcript yet.
        Session s = Seed.make(Session.class, "dev-1", 7, "524000001", SessionType.Shorthand, "Talk", "", 7000L, SyncStatus.Finish,
                FrontStatus.Processed, RecognizeStatus.Created, 0, null, 3000, 3000);
        s.setRecordType(RecordType.Memo);   // a memo recording: uploaded as it is (no pen segments to merge); the backend stand-in reads its 16-bit samples
        Seed.off(() -> { Seed.db().getSessionDao().insertSession(s); return null; });
        // The audio is written to the path the app derives for this user, session and memo type,
        // so the upload finds it.
        writeWav(TranslatePenFiles.INSTANCE.getAudioFile("u1", 7, "524000001", RecordType.Memo));

        Activity detail = DetailTest.openFromHome();   // the recording's detail, not transcribed yet
        RecyclerView text = detail.findViewById(R.id.rv_shorthand_fulltext);
        // The transcribe action sits in the full-text list's second item; waits until that holder
        // is bound and contains the button.
        Seed.idle(8000, () -> text.findViewHolderForAdapterPosition(1) != null && text.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_now_transcribe) != null);
        Seed.draw(detail);
        text.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_now_transcribe).performClick();
        Seed.idle(5000, () -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        Intent in = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), in.getComponent().getClassName());
        Activity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, in).setup().get();
        Seed.draw(confirm);
        // Allows up to 15 s for the order screen to upload and decode the audio, after which the
        // create button enables.
        Seed.idle(15000, () -> confirm.findViewById(R.id.create_order_btn).isEnabled());
        assertTrue("upload and decode done", confirm.findViewById(R.id.create_order_btn).isEnabled());
        confirm.findViewById(R.id.create_order_btn).performClick();
        Seed.idle(5000, () -> Shadows.shadowOf(confirm).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());

        Activity pay = Robolectric.buildActivity(OrderPayActivity.class, next).setup().get();
        Seed.idle(5000, () -> pay.findViewById(R.id.confirm_pay_btn).isEnabled());
        pay.findViewById(R.id.confirm_pay_btn).performClick();
        List<?>[] got = new List<?>[1];
        // The single-element array lets the polling lambda keep the last sentence list for the
        // asserts that follow.
        Seed.idle(20000, () -> !(got[0] = Seed.off(() -> Seed.db().getSentenceDao().getSentencesBySessionId("u1", 7))).isEmpty());
        assertFalse("transcript in the session", got[0].isEmpty());
        // The returned transcript carries a "[speech" marker, which must appear in the stored
        // sentences.
        assertTrue(String.valueOf(got[0]), String.valueOf(got[0]).contains("[speech"));
        Seed.idle(5000, () -> DetailTest.texts(text).contains("[speech"));   // and shows in the detail
        Seed.draw(detail);
        assertTrue(DetailTest.texts(text), DetailTest.texts(text).contains("[speech"));
        assertTrue(DetailTest.texts(text), DetailTest.texts(text).contains("00:00:01|"));   // spoken at 1 s
        android.widget.TextView date = DetailTest.home.findViewById(R.id.tv_home_item_date);   // Home's row: the transcript's time, not 1970
        // Until the transcript's time reaches the row, the date shows the epoch year and starts
        // with "19".
        Seed.idle(3000, () -> !date.getText().toString().startsWith("19"));
        Seed.draw(DetailTest.home);
        assertFalse(date.getText().toString(), date.getText().toString().startsWith("19"));
    }

    /** 16 kHz mono WAV: 1 s silence, 1.5 s of a 300 Hz tone, 1 s silence. */
    public static void writeWav(File f) throws IOException {
        f.getParentFile().mkdirs();
        // 16000 * 7 / 2 = 56000 samples, which is 3.5 s at 16 kHz.
        int n = 16000 * 7 / 2;
        DataOutputStream o = new DataOutputStream(new FileOutputStream(f));
        // DataOutputStream writes big-endian, so each number is byte-reversed into the
        // little-endian WAV layout; the RIFF size is 36 + 56000 * 2 = 112036.
        o.writeBytes("RIFF"); o.writeInt(Integer.reverseBytes(36 + n * 2)); o.writeBytes("WAVEfmt ");
        // fmt chunk of 16 bytes, format 1 (PCM), one channel.
        o.writeInt(Integer.reverseBytes(16)); o.writeShort(Short.reverseBytes((short) 1)); o.writeShort(Short.reverseBytes((short) 1));
        // 16000 samples per second, byte rate 16000 * 2 = 32000, block align of 2 bytes for one
        // 16-bit channel.
        o.writeInt(Integer.reverseBytes(16000)); o.writeInt(Integer.reverseBytes(32000)); o.writeShort(Short.reverseBytes((short) 2));
        o.writeShort(Short.reverseBytes((short) 16)); o.writeBytes("data"); o.writeInt(Integer.reverseBytes(n * 2));
        // Samples 16000 to 39999 form the tone: 24000 samples, or 1.5 s starting at 1 s, at
        // amplitude 8000. The last 16000 samples are silence.
        for (int i = 0; i < n; i++) o.writeShort(Short.reverseBytes((short) (i >= 16000 && i < 40000 ? 8000 * Math.sin(i * 2 * Math.PI * 300 / 16000) : 0)));
        o.close();
    }
}
