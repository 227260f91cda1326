package com.evrovan.teemo.translatepen.business.shorthand;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.Tr2C1Pen;
import com.evrovan.teemo.bluetooth.BlueManager;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.chat.ChatTest;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.business.shorthand.view.LongRecordingActivity;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordTest;
import com.evrovan.teemo.translatepen.room.Sentence;
import com.evrovan.teemo.translatepen.room.Session;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A live recording on the connected pen from Home's record menu; what the wearer says shows as text while it
 *  records; stop saves the session with its text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePenRecordingTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void spokenWordsAppearWhileThePenRecords() throws Exception {
        Seed.signIn();   // a signed-in user who never fetched the speech token
        BluetoothAdapter.getDefaultAdapter().enable();
        Tr2C1Pen pen = Tr2C1Pen.c1();
        BlueManager blue = BlueManager.getInstance();
        blue.connect(RuntimeEnvironment.getApplication(), pen.advertise(), "5678", pen.version, pen.sn, 1);
        Seed.idle(15000, () -> Boolean.TRUE.equals(blue.getBtGetConfigCompleteUI().getValue()));
        Seed.idle(1000, null);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();   // Home opens with the pen connected
        Seed.idle(1000, null);
        Activity page = PhoneRecordTest.fromRecordMenu(home, "1");   // a pen recording of type Common
        assertTrue(page instanceof LongRecordingActivity);
        ChatTest.idle(2000);
        pen.speaking = true;
        ChatTest.idle(2500);
        pen.speaking = false;
        ChatTest.idle(3000);   // a pause between sentences: the speech VAD ends one 1.3-2.3 s into a silence (in whole 1 s chunks);
        pen.speaking = true;   // words begun in the chunk that ends it would start the next one mid-word, where its VAD hears no onset
        ChatTest.idle(1000);
        pen.speaking = false;
        ChatTest.idle(3000);
        // the wearer stops once both stretches show as recognised text, not in the grey of text still being recognised
        Seed.idle(10000, () -> { Seed.draw(page); return recognised(page.findViewById(R.id.rv_subtitle)).split("\\[speech ", -1).length > 2; });
        List<String> shown = PhoneRecordTest.shown(page);
        assertTrue("text while recording: " + shown, !shown.isEmpty() && shown.get(0).contains("[speech "));

        page.findViewById(R.id.ll_finish_record).performClick();   // stop, then save
        Seed.idle(500, null);
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.tv_recordinfo_confirm).performClick();
        Seed.idle(10000, () -> Seed.off(() -> Seed.db().getSessionDao().getAllSession("u1")).stream().anyMatch(s -> s.getSummary().startsWith("[speech ")));
        List<Session> saved = Seed.off(() -> Seed.db().getSessionDao().getAllSession("u1")).stream()
                .filter(s -> s.getSummary().startsWith("[speech ")).collect(Collectors.toList());   // the recording, its text as the list shows it
        assertEquals(saved.toString(), 1, saved.size());
        assertEquals(pen.sn, saved.get(0).getSn());
        // each saved sentence lasts, to the millisecond, as long as the stretch the speech service reported ("[speech 1.42-4.18 s]",
        // times within its stream; the sentence adds the stream's start in the file)
        List<Sentence> sentences = Seed.off(() -> Seed.db().getSentenceDao().getSentencesBySessionId("u1", saved.get(0).getRemoteId()));
        assertEquals(sentences.toString(), 2, sentences.size());   // the two stretches spoken
        for (Sentence s : sentences) {
            Matcher m = Pattern.compile("\\[speech ([0-9.]+)-([0-9.]+) s]").matcher(s.getContent());
            assertTrue(s.getContent(), m.find());
            long reported = Math.round(Double.parseDouble(m.group(2)) * 1000) - Math.round(Double.parseDouble(m.group(1)) * 1000);
            assertEquals(s.getContent() + " saved at " + s.getStartAt() + "-" + s.getEndAt(), reported, s.getEndAt() - s.getStartAt());
        }
        assertTrue("the recording's length: " + saved.get(0).getDuration(), saved.get(0).getDuration() >= 9000);   // some 10 s recorded
    }

    /** The shown text of a view and its children, less the parts coloured as still being recognised. */
    static String recognised(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            CharSequence t = ((TextView) v).getText();
            int from = 0;
            if (t instanceof Spanned) for (ForegroundColorSpan grey : ((Spanned) t).getSpans(0, t.length(), ForegroundColorSpan.class)) {
                out.append(t, from, ((Spanned) t).getSpanStart(grey));
                from = ((Spanned) t).getSpanEnd(grey);
            }
            out.append(t, from, t.length());
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(recognised(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }
}
