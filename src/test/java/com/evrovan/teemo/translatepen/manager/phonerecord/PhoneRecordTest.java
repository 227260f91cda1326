package com.evrovan.teemo.translatepen.manager.phonerecord;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.NotificationService;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.chat.ChatTest;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.business.home.view.RecParamsSetActivity;
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles;
import com.evrovan.teemo.translatepen.room.Session;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Job 16: the phone records from Home's record menu in the format chosen in RecParamsSet; its text shows live; stop
 *  saves the session with its audio. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneRecordTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /** Taps Home's record button and the menu entry with the given tag; answers the screen the entry opened. */
    public static Activity fromRecordMenu(Activity home, String tag) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);   // 2 GB free on the phone
        home.findViewById(R.id.iv_home_recordmenu).performClick();
        Seed.idle(500, null);
        Dialog menu = ShadowDialog.getLatestDialog();
        Seed.draw(home);
        ViewGroup entries = menu.findViewById(R.id.menus_wrapper);
        Seed.shows(entries);
        View entry = entries.findViewWithTag(tag);
        Seed.shows(entry);
        entry.performClick();
        Seed.idle(1000, null);
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull("the entry " + tag + " opens a screen", next);
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        Seed.idle(500, null);
        Seed.draw(screen);
        return screen;
    }

    /** The texts the recording page's list shows. */
    public static List<String> shown(Activity page) {
        RecyclerView list = page.findViewById(R.id.rv_subtitle);
        List<String> out = new ArrayList<>();
        collect(list, out);
        return out;
    }

    static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains("[speech")) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void recordsFromHomeInTheChosenFormatWithLiveText() throws Exception {
        Seed.signIn();
        Activity params = Robolectric.buildActivity(RecParamsSetActivity.class).setup().get();   // the format: WAV
        params.findViewById(R.id.cl_rec_format).performClick();
        Seed.idle(300, null);
        Dialog picker = ShadowDialog.getLatestDialog();
        Seed.draw(params);
        ViewGroup rows = picker.findViewById(R.id.ll_select_content);
        assertEquals(2, rows.getChildCount());
        View wav = rows.getChildAt(1);
        Seed.shows(wav);
        wav.performClick();
        assertEquals(params.getString(R.string.rec_format_wav), ((TextView) params.findViewById(R.id.tv_rec_format_value)).getText().toString());

        ChatTest.speakIntoMic(0.5, 2.0, 3.0, 5.5, 6.5, 7.3);   // three utterances of several lengths
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity page = fromRecordMenu(home, "menu_phone_record");
        ChatTest.idle(9000);   // the mic runs at real pace
        Seed.draw(page);
        assertTrue("text while recording: " + shown(page), shown(page).size() >= 1 && shown(page).get(0).startsWith("[speech 0."));

        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();   // the recording notification,
        assertEquals("com.evrovan.record.start", started.getAction());                                // run as the system runs it
        NotificationService notice = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        assertNotNull(Shadows.shadowOf(notice).getLastForegroundNotification());

        page.findViewById(R.id.ll_finish_record).performClick();   // stop, then save
        Seed.idle(500, null);
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.tv_recordinfo_confirm).performClick();
        Seed.idle(4000, null);
        assertTrue("the notification goes when the recording stops", Shadows.shadowOf(notice).isStoppedBySelf());
        List<Session> sessions = Seed.off(() -> Seed.db().getSessionDao().getAllSession("u1"));
        assertEquals(1, sessions.size());
        int id = sessions.get(0).getRemoteId();
        List<String> texts = Seed.off(() -> Seed.db().getSentenceDao().getAllSentences()).stream()
                .filter(s -> s.getSessionRemoteId() == id).map(s -> s.getContent()).collect(Collectors.toList());
        assertTrue(texts.toString(), texts.size() >= 3 && texts.get(0).startsWith("[speech 0."));
        File audio = TranslatePenFiles.INSTANCE.getMpFile("u1", id, "wav");   // the session's audio, where the app plays it from
        byte[] head = Files.readAllBytes(audio.toPath());
        assertTrue(audio + " " + head.length, head.length > 16000 * 2 * 7 && new String(head, 0, 4).equals("RIFF"));   // the whole recording as WAV
    }
}
