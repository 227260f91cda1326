package com.evrovan.teemo.translatepen.business.shorthand;

import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.Tr2C1Pen;
import com.evrovan.teemo.bluetooth.BlueManager;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.manager.TeemoService;
import com.evrovan.teemo.translatepen.room.RecordType;
import com.evrovan.teemo.translatepen.room.Sentence;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: a live recording on the connected pen, started as the shorthand screen (NEW) starts it; what the wearer
 *  says comes back as text into the new session. */
@RunWith(RobolectricTestRunner.class)
public class LivePenRecordingTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    static List<Sentence> live(int session) throws Exception {   // the session's stored text, as its detail screen reads it
        return Seed.off(() -> Seed.db().getSentenceDao().getSentencesBySession("u1", session));
    }

    @Test
    public void spokenWordsAppearWhileThePenRecords() throws Exception {
        Seed.signIn();
        TeemoService.Companion.getInstance().fetchRmtToken();   // the speech token, as the app fetches it after sign-in
        BluetoothAdapter.getDefaultAdapter().enable();
        Tr2C1Pen pen = Tr2C1Pen.c1();
        BlueManager blue = BlueManager.getInstance();
        blue.connect(RuntimeEnvironment.getApplication(), pen.advertise(), "5678", pen.version, pen.sn, 1);
        Seed.idle(15000, () -> Boolean.TRUE.equals(blue.getBtGetConfigCompleteUI().getValue()));
        TeemoService t = TeemoService.Companion.getInstance();
        List<String> shown = new ArrayList<>();   // what the screen shows while recording
        t.getRealtimeCore().getPartialResult().observeForever(r -> { if (r != null && !r.getResult().isEmpty()) shown.add(r.getResult()); });
        t.startRecording(RecordType.Common);   // as ShorthandViewModel.startRecord does for the NEW screen
        Seed.idle(3000, null);
        pen.speaking = true;
        Seed.idle(10000, () -> shown.size() >= 2);
        pen.speaking = false;
        assertTrue(shown.toString(), shown.size() >= 2 && shown.get(0).startsWith("[speech 0.00-"));   // live text
        t.stopRecord();   // as ShorthandViewModel.stopRecord does
        int id = t.getRealtimeCore().getCurrentSession().getRemoteId();
        Seed.idle(25000, () -> !live(id).isEmpty());
        assertTrue("text kept in the session", live(id).get(0).getContent().startsWith("[speech 0.00-"));
        assertNotNull("session saved", Seed.off(() -> Seed.db().getSessionDao().getSession("u1", id)));
    }
}
