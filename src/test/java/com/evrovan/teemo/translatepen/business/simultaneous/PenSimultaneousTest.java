/*
 * Connects a pen over Bluetooth while Home is open, starts simultaneous interpretation from the
 * record menu and toggles the pen's speaking flag to produce two utterances, the second after a
 * language switch. It checks that the source text holds each utterance once and the foreign text a
 * language-tagged copy of each, then stops and finds the saved Simultaneous session. The pen's own
 * recording with the session's remote id must have frames and gain none in the second after stop.
 */
package com.evrovan.teemo.translatepen.business.simultaneous;

import static org.junit.Assert.*;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.BlePen;
import com.evrovan.standin.pen.Tr2C1Pen;
import com.evrovan.teemo.bluetooth.BlueManager;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.chat.ChatTest;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordTest;
import com.evrovan.teemo.translatepen.room.Session;
import com.evrovan.teemo.translatepen.room.SessionType;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** With the pen connected, simultaneous interpretation: what the wearer says shows as text and its translation; stop keeps the session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenSimultaneousTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void theWearersSpeechIsRecognisedAndTranslated() throws Exception {
        // The user gets a bought simultaneous right, as PhoneSimultaneousTest sets it up.
        PhoneSimultaneousTest.signInWithTheRight();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();   // Home is open when the pen connects
        BluetoothAdapter.getDefaultAdapter().enable();
        Tr2C1Pen pen = Tr2C1Pen.c1();
        BlueManager blue = BlueManager.getInstance();
        blue.connect(RuntimeEnvironment.getApplication(), pen.advertise(), "5678", pen.version, pen.sn, 1);
        // Up to 15 s is allowed for the pen's configuration to complete before the menu is used.
        Seed.idle(15000, () -> Boolean.TRUE.equals(blue.getBtGetConfigCompleteUI().getValue()));
        Activity simu = PhoneRecordTest.fromRecordMenu(home, "menu_simu");
        ChatTest.idle(1500);
        TextView start = simu.findViewById(R.id.simul_start_btn), source = simu.findViewById(R.id.simul_source_text), foreign = simu.findViewById(R.id.simul_foreign_text);
        start.performClick();
        ChatTest.idle(2000);
        pen.speaking = true;
        ChatTest.idle(2500);
        pen.speaking = false;
        // Source and translation are checked only once the translation holds text.
        Seed.idle(8000, () -> foreign.getText().toString().contains("[speech "));
        Seed.draw(simu);
        // matches needs the whole string, so only a single bracketed stretch with nothing around
        // it passes.
        assertTrue(source.getText().toString(), source.getText().toString().matches("\\[speech [\\d.]+-[\\d.]+ s]"));   // once, whole
        // The translation carries the en-US tag before a stretch of the same form.
        assertTrue(foreign.getText().toString(), foreign.getText().toString().matches("\\[en-US] \\[speech [\\d.]+-[\\d.]+ s]"));
        simu.findViewById(R.id.simul_switch_language).performClick();   // the other way round from the next utterance on
        ChatTest.idle(1500);
        pen.speaking = true;
        ChatTest.idle(2000);
        pen.speaking = false;
        // After the switch any bracketed tag is accepted, since the target language changes; two
        // tag-plus-stretch pairs are required.
        Seed.idle(12000, () -> foreign.getText().toString().matches("(\\[[^]]+] \\[speech [\\d.]+-[\\d.]+ s]){2}"));
        assertTrue(foreign.getText().toString(), foreign.getText().toString().matches("(\\[[^]]+] \\[speech [\\d.]+-[\\d.]+ s]){2}"));   // interpreting goes on
        assertTrue(source.getText().toString(), source.getText().toString().matches("(\\[speech [\\d.]+-[\\d.]+ s]){2}"));
        start.performClick();   // stop
        Seed.idle(2000, null);
        // get() on findFirst fails the test if no Simultaneous session starting with speech text
        // was kept.
        Session saved = Seed.off(() -> Seed.db().getSessionDao().getAllSession("u1")).stream()
                .filter(s -> s.getType() == SessionType.Simultaneous && s.getSummary().startsWith("[speech ")).findFirst().get();   // kept with its text
        assertEquals(pen.sn, saved.getSn());
        // The pen's recording is matched by the saved session's remote id.
        BlePen.Rec rec = pen.sessions.stream().filter(r -> r.id == saved.getRemoteId()).findFirst().get();   // the pen's own recording of it
        // Frames are counted now and again a second later; an unchanged count shows the pen's
        // recording ended with the stop.
        int frames = rec.frames();
        Seed.idle(1000, null);
        assertTrue(frames > 0);
        assertEquals(frames, rec.frames());   // ended with the stop
    }
}
