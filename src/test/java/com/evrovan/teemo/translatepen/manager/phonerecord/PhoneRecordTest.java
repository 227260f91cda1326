/*
 * Drives phone recording end to end under Robolectric. It picks a format in RecParamsSetActivity,
 * starts a recording from Home's record menu and runs its notification service by hand. It then
 * stops and saves, and checks the saved session in the database and on disk. recordAndSave chains
 * fromRecordMenu, shown and noticeText, and returns the intent for the session's detail. The test
 * opens that intent to check the text and playback of the MP3 take. It records twice from the same
 * Home, WAV first and then MP3, and signs out last. MP3 playback works only after the shadow media
 * classes are given the file's duration, track and a pass-through decoder.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.waveview.DragWaveform;
import com.evrovan.teemo.translatepen.NotificationService;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.chat.ChatTest;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.business.home.view.GeneralSetActivity;
import com.evrovan.teemo.translatepen.business.home.view.RecParamsSetActivity;
import com.evrovan.teemo.translatepen.business.shorthand.DetailTest;
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandDetailActivity;
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles;
import com.evrovan.teemo.translatepen.manager.UserManager;
import com.evrovan.teemo.translatepen.room.Session;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/** The phone records from Home's record menu in the format chosen in RecParamsSet; its text shows live; stop
 *  saves the session with its audio and text, which its detail shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneRecordTest {
    /**
     * Brings up the servers once for the whole class; the returned address is not needed here.
     */
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /** Taps Home's record button and the menu entry with the given tag; answers the screen the entry opened. */
    public static Activity fromRecordMenu(Activity home, String tag) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is marked mounted and given free space before the menu opens, so storage checks
        // see room to record. With ShadowStatFs's 4096-byte blocks, the 1 << 19 available blocks
        // make 2^31 bytes, and the 1 << 20 total blocks make 4 GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);   // 2 GB free on the phone
        home.findViewById(R.id.iv_home_recordmenu).performClick();
        Seed.idle(500, null);
        // The record menu is a dialog, so its entries are looked up in the latest dialog rather
        // than in Home's own views.
        Dialog menu = ShadowDialog.getLatestDialog();
        Seed.draw(home);
        ViewGroup entries = menu.findViewById(R.id.menus_wrapper);
        Seed.shows(entries);
        // Entries are found by view tag, such as "menu_phone_record", not by id.
        View entry = entries.findViewWithTag(tag);
        Seed.shows(entry);
        entry.performClick();
        Seed.idle(1000, null);
        // Robolectric does not launch the next activity itself. The started intent is read back,
        // and its class is built by name with that same intent, so the intent's extras reach the
        // new screen.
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

    /**
     * Walks the view tree depth first and keeps only shown TextViews whose text contains
     * "[speech", which leaves out labels and hidden rows. Results follow child order, so the first
     * item is the list's top row.
     */
    static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains("[speech")) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void recordsTwiceFromHomeInTheChosenFormatsWithLiveText() throws Exception {
        Seed.signIn();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Row 1 of the picker is WAV, as the label check in recordAndSave confirms. The session in
        // the returned intent gives the id that the audio files are named by.
        int wav = ((Session) recordAndSave(home, 1).getParcelableExtra("SESSION")).getRemoteId();   // WAV
        File audio = TranslatePenFiles.INSTANCE.getMpFile("u1", wav, "wav");   // the session's audio, where the app plays it from
        byte[] head = Files.readAllBytes(audio.toPath());
        // 16000 * 2 * 7 = 224000 bytes, which is seven seconds of 16 kHz mono at 2 bytes a sample.
        // WAV files begin with the four ASCII bytes "RIFF".
        assertTrue(audio + " " + head.length, head.length > 16000 * 2 * 7 && new String(head, 0, 4).equals("RIFF"));   // the whole recording as WAV
        File asr = TranslatePenFiles.INSTANCE.getExtFile("u1", wav, "wav");   // the same mono samples, unfiltered, as sent for text
        // Equal lengths mean the saved WAV and the file sent for recognition hold the same number
        // of bytes.
        assertEquals("the WAV holds every sample the mic gave, its tail too", asr.length(), head.length);

        Intent detail = recordAndSave(home, 0);   // again from the same Home, now in MP3
        int mp3 = ((Session) detail.getParcelableExtra("SESSION")).getRemoteId();
        assertNotEquals(wav, mp3);
        audio = TranslatePenFiles.INSTANCE.getMpFile("u1", mp3, PhoneRecordService.OutputFormat.Mp3.mExtName);   // where the recorder writes an MP3
        byte[] mpeg = Files.readAllBytes(audio.toPath());
        // An MPEG audio frame starts with an 11-bit sync of all ones. The first byte is therefore
        // 0xff, and the top three bits of the second byte (mask 0xe0) are set.
        assertTrue(audio + " " + mpeg.length, mpeg.length > 8000 && (mpeg[0] & 0xff) == 0xff && (mpeg[1] & 0xe0) == 0xe0);   // MPEG audio frames
        // The shadow media classes know nothing of the file on their own, so it is registered by
        // path before the detail opens.
        DataSource source = DataSource.toDataSource(audio.getAbsolutePath());   // the host's media stack for that MP3: its length, and
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");   // its frames decoded to
        byte[] said = Files.readAllBytes(TranslatePenFiles.INSTANCE.getExtFile("u1", mp3, "wav").toPath());   // the samples the mic gave
        // Skipping the first 44 bytes drops the standard WAV header, so the track's data are the
        // raw 16 kHz mono PCM the mic gave.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mpeg", 16000, 1), Arrays.copyOfRange(said, 44, said.length));
        // The decoder copies each input buffer straight to its output, so decoding yields the same
        // PCM; 8192 is the size given for both the input and output buffers.
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        Activity shown = Robolectric.buildActivity(ShorthandDetailActivity.class, detail).setup().get();   // the detail the save opened
        // A one-element array lets the lambda change the flag. Because of |= the flag stays true
        // once any playing state has arrived, even if playback stops again before the check.
        boolean[] playing = {false};
        ((ShorthandDetailActivity) shown).viewModel.getPlayingState().observeForever(on -> playing[0] |= Boolean.TRUE.equals(on));
        DragWaveform wave = shown.findViewById(R.id.audio_wave_detail);
        RecyclerView text = shown.findViewById(R.id.rv_shorthand_fulltext);
        // The condition requires both waveform data and a speech line in the full text, so neither
        // of the checks below runs against a half-loaded detail.
        Seed.idle(8000, () -> wave.getDataList() != null && wave.getDataList().size() > 0 && DetailTest.texts(text).contains("[speech 0."));
        Seed.shows(text);
        assertTrue("the detail shows what was spoken: " + DetailTest.texts(text), DetailTest.texts(text).contains("[speech 0."));
        shown.findViewById(R.id.iv_action).performClick();   // plays only audio the host can read: that file's
        Seed.idle(3000, () -> playing[0]);
        assertTrue("the MP3 recording plays in its detail", playing[0]);

        Activity settings = Robolectric.buildActivity(GeneralSetActivity.class).setup().get();   // sign-out after the recordings
        Seed.draw(settings);
        settings.findViewById(R.id.cl_my_logout).performClick();
        // The confirm button sits in a dialog that appears only after the click, hence the wait
        // for its view before tapping it.
        Seed.idle(3000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // Sign-out counts as done once UserManager's token is empty.
        Seed.idle(5000, () -> UserManager.Companion.getInstance().getToken().isEmpty());
        assertEquals("signed out", "", UserManager.Companion.getInstance().getToken());
    }

    /** Chooses the format (its row in RecParamsSet's picker), records three utterances from Home's record menu and saves;
     *  checks the text, the notification and the saved session; answers the screen the save opened: the session's detail. */
    static Intent recordAndSave(Activity home, int formatRow) throws Exception {
        // The format is set through the settings screen, as a user would set it. Row 1 is WAV and
        // any other row is MP3, as the label check below confirms. The screen is finished before
        // recording starts.
        Activity params = Robolectric.buildActivity(RecParamsSetActivity.class).setup().get();
        params.findViewById(R.id.cl_rec_format).performClick();
        Seed.idle(300, null);
        Dialog picker = ShadowDialog.getLatestDialog();
        Seed.draw(params);
        ViewGroup rows = picker.findViewById(R.id.ll_select_content);
        // The picker must offer exactly two formats, so formatRow is 0 or 1.
        assertEquals(2, rows.getChildCount());
        View row = rows.getChildAt(formatRow);
        Seed.shows(row);
        row.performClick();
        assertEquals(params.getString(formatRow == 1 ? R.string.rec_format_wav : R.string.rec_format_mp3),
                ((TextView) params.findViewById(R.id.tv_rec_format_value)).getText().toString());
        params.finish();

        // Counts user u1's sessions before recording, so the save can be checked as exactly one
        // new row.
        int before = Seed.off(() -> Seed.db().getSessionDao().getAllSession("u1")).size();
        // Read as start and end pairs in seconds: 0.5 to 2.0, 3.0 to 5.5 and 6.5 to 7.3, giving
        // three utterances of 1.5 s, 2.5 s and 0.8 s.
        ChatTest.speakIntoMic(0.5, 2.0, 3.0, 5.5, 6.5, 7.3);   // three utterances of several lengths
        Activity page = fromRecordMenu(home, "menu_phone_record");
        // Started services queue up. Intents with other actions are skipped until one carries the
        // record-start action, and the loop gives null once the queue is empty.
        Intent started;   // the recording notification, run as the system runs it
        do started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !"com.evrovan.record.start".equals(started.getAction()));
        assertNotNull("the recording starts its notification", started);
        // Robolectric does not run started services, so the service is built from that intent and
        // its start command is delivered by hand with flags 0 and start id 1.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        NotificationService notice = service.get();
        assertNotNull(Shadows.shadowOf(notice).getLastForegroundNotification());
        ChatTest.idle(4000);   // the mic runs at real pace
        // Read after about 4 s of recording, then compared with a second read taken 5 s later.
        String time = noticeText(notice);
        ChatTest.idle(5000);
        assertTrue("the notification's time moves: " + time + ", then " + noticeText(notice), !time.endsWith("00:00") && !time.equals(noticeText(notice)));
        Seed.draw(page);
        // The top shown row must be text from the recording, starting with "[speech 0.".
        assertTrue("text while recording: " + shown(page), shown(page).size() >= 1 && shown(page).get(0).startsWith("[speech 0."));

        page.findViewById(R.id.ll_finish_record).performClick();   // stop, then save
        Seed.idle(500, null);
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.tv_recordinfo_confirm).performClick();
        Seed.idle(4000, null);
        assertTrue("the notification goes when the recording stops", Shadows.shadowOf(notice).isStoppedBySelf());
        // The notification's session id must be the remote id of the session just saved, which is
        // checked against the database below.
        int id = notice.getSessionId();
        service.destroy();
        List<Session> sessions = Seed.off(() -> Seed.db().getSessionDao().getAllSession("u1"));
        assertEquals(before + 1, sessions.size());
        assertTrue(sessions.toString(), sessions.stream().anyMatch(s -> s.getRemoteId() == id));
        // The query runs anew on each call, so the wait below sees sentences stored after the save
        // dialog closed.
        Callable<List<String>> saved = () -> Seed.off(() -> Seed.db().getSentenceDao().getSentencesBySession("u1", id)).stream().map(s -> s.getContent()).collect(Collectors.toList());
        // Waits for at least three sentences, one for each utterance.
        Seed.idle(10000, () -> saved.call().size() >= 3);
        List<String> texts = saved.call();
        assertTrue(texts.toString(), texts.size() >= 3 && texts.get(0).startsWith("[speech 0."));
        // Confirming the save opens ShorthandDetailActivity for the same session, and that intent
        // is returned to the caller.
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ShorthandDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, ((Session) next.getParcelableExtra("SESSION")).getRemoteId());
        return next;
    }

    /** The text of the notification the service shows for its session. */
    static String noticeText(NotificationService notice) {
        // Prefers the notification posted under the session id, which carries the updated time.
        // Before one is posted, it falls back to the notification given for the foreground
        // service.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = Shadows.shadowOf(manager).getNotification(notice.getSessionId());
        if (shown == null) shown = Shadows.shadowOf(notice).getLastForegroundNotification();
        return String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
