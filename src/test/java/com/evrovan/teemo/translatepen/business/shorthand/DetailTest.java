/*
 * Holds one end-to-end test of the session detail, plus helpers that the export, edit and
 * simultaneous tests reuse: a Sentence builder, a recursive text dump of a view tree, and setup of
 * Robolectric's media shadows for a WAV file. openFromHome builds Home, waits for its only session
 * row, clicks it and builds the detail from the intent Home started, keeping Home in a static
 * field. The test seeds a 3.5 s session with two sentences, then checks text and waveform,
 * playback, a tap-seek to 2 s, a mark stored at that second, the outline page and the mark's
 * removal from the slides list.
 */
package com.evrovan.teemo.translatepen.business.shorthand;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandDetailActivity;
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandDetailViewModel;
import com.evrovan.teemo.translatepen.manager.CloudTranscriptionTest;
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles;
import com.evrovan.teemo.translatepen.room.Sentence;
import com.evrovan.teemo.translatepen.room.Session;
import com.evrovan.waveview.DragWaveform;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A session tapped on Home opens its detail: its full text, waveform and outline page show, play runs, a tap on the waveform
 *  seeks, and a mark is stored at the playing second and removed from the slides. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /**
     * Builds a sentence of user u1 on device dev-1 that lasts 2000 ms from start; its id joins
     * user, device, session, a fixed 1, start and 0, and the last field is start/2000 + 1. Start
     * 2000 in session 1700000001 gives end 4000, id u1-dev-1-1700000001-1-2000-0 (the id EditTest
     * reads back) and 2.
     */
    public static Sentence sentence(int sessionId, long start, String text) {
        return new Sentence("dev-1", sessionId, 1, start, start + 2000, text, "", "", "u1", 0, 0, 0, "[]", 0,
                "u1-dev-1-" + sessionId + "-1-" + start + "-0", (int) (start / 2000) + 1);
    }

    /**
     * Concatenates the text of every TextView under v, depth first, each followed by "|"; other
     * leaf views add nothing. Two rows showing "the budget" and "for next year" give "the
     * budget|for next year|", so callers test with contains, and a phrase split across two
     * TextViews won't match.
     */
    public static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Taps a point of the view (a tap-seek on the waveform). */
    static void tap(View v, float x) {
        long t = android.os.SystemClock.uptimeMillis();
        // Both events share the down time t; the up comes 50 ms later at the same point, halfway
        // down the view, giving a press and release with no movement.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
    }

    /** The host's media stack for a 16 kHz mono WAV file (Robolectric's shadows): its duration, its samples and a PCM decoder. */
    public static void playable(File wav, int ms) throws Exception {
        // All three registrations are keyed by the file's absolute path, so they apply only when
        // the app opens the audio by that same path.
        DataSource source = DataSource.toDataSource(wav.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        byte[] all = Files.readAllBytes(wav.toPath());
        // The track gets the file minus its first 44 bytes, the size of a canonical WAV header,
        // declared as raw 16000 Hz mono audio.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/raw", 16000, 1), Arrays.copyOfRange(all, 44, all.length));
        // The decoder copies each input buffer straight to its output, so the samples pass through
        // unchanged; 8192 is given for both buffer sizes.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    /** The Home openFromHome went through. */
    public static Activity home;

    /** Opens the session's detail the user's way: Home, a tap on its row. */
    public static Activity openFromHome() throws Exception {
        // The static field is set before any wait, so it holds this Home even if a later step
        // fails.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Seed.draw(home);
        RecyclerView rows = home.findViewById(R.id.rv_home_sessions);
        // Exactly one row is expected, so callers seed a single session first.
        Seed.idle(5000, () -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.cl_home_item).performClick();
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ShorthandDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail is built from the intent the row click started, so it receives the same
        // extras.
        return Robolectric.buildActivity(ShorthandDetailActivity.class, open).setup().get();
    }

    @Test
    public void detailShowsPlaysAndMarks() throws Exception {
        Seed.signIn();
        Seed.session(1700000001, "Weekly meeting", "the budget for next year");
        // The session is marked local with a 3500 ms duration, matching the duration playable
        // registers for the WAV below.
        Seed.off(() -> { Seed.db().getSessionDao().updateLocalStatus("u1", 1700000001, 1);   // its 3.5 s audio is on the phone
            Seed.db().getSessionDao().updateDuration("u1", 1700000001, 3500);
            Seed.db().getSentenceDao().insertSentences(Arrays.asList(sentence(1700000001, 0, "the budget"), sentence(1700000001, 2000, "for next year"))); return null; });
        File wav = TranslatePenFiles.INSTANCE.getMusicFile("u1", 1700000001);
        CloudTranscriptionTest.writeWav(wav);
        playable(wav, 3500);
        Activity detail = openFromHome();
        RecyclerView text = detail.findViewById(R.id.rv_shorthand_fulltext);
        DragWaveform wave = detail.findViewById(R.id.audio_wave_detail);
        // Text and waveform both fill in after setup; the wait needs both.
        Seed.idle(8000, () -> texts(text).contains("for next year") && wave.getDataList().size() > 0);
        Seed.draw(detail);
        Seed.shows(text);
        Seed.shows(wave);
        assertEquals("Weekly meeting", ((TextView) detail.findViewById(R.id.header_tv_title)).getText().toString());
        assertTrue(texts(text), texts(text).contains("the budget") && texts(text).contains("for next year"));
        // 3500 ms at 500 ms per sample gives 7.
        assertEquals(7, wave.getDataList().size());   // one sample per 500 ms

        ShorthandDetailViewModel vm = ((ShorthandDetailActivity) detail).viewModel;
        // A one-element array lets the lambdas below update the count; either a true playing state
        // or audio data reaching the audio track shadow increments it.
        int[] played = {0};
        vm.getPlayingState().observeForever(on -> { if (Boolean.TRUE.equals(on)) played[0]++; });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0]++);
        detail.findViewById(R.id.iv_action).performClick();   // the session's audio goes to the speaker
        Seed.idle(3000, () -> played[0] > 0);
        assertTrue("audio played: " + played[0], played[0] > 0);
        // The offset is 4 × 2 dp turned into pixels with the display density; at 500 ms per
        // sample, 4 samples right of centre is the 2000 ms checked next.
        tap(wave, wave.getWidth() / 2f + 4 * 2 * detail.getResources().getDisplayMetrics().density);   // 4 samples on: 2 s
        Seed.idle(3000, () -> vm.getProgressState().getValue() != null && vm.getProgressState().getValue() >= 2000);
        assertTrue(String.valueOf(vm.getProgressState().getValue()), vm.getProgressState().getValue() >= 2000);

        detail.findViewById(R.id.shorthand_mark).performClick();   // a mark at the playing second
        // Mark points are stored as text; a list whose first entry starts with 2 means the mark
        // was taken at the second the seek reached.
        Seed.idle(3000, () -> Seed.off(() -> Seed.db().getSessionDao().getSession("u1", 1700000001)).getMarkPoints().startsWith("[2"));
        assertTrue(Seed.off(() -> Seed.db().getSessionDao().getSession("u1", 1700000001)).getMarkPoints().startsWith("[2"));

        detail.findViewById(R.id.tv_detail_tab_outline).performClick();   // the outline page draws
        Seed.idle(500, null);
        Seed.draw(detail);
        detail.findViewById(R.id.tv_detail_tab_slide).performClick();   // the slides list the mark, which is removed there
        RecyclerView slides = detail.findViewById(R.id.list_emphasis);
        // The list is drawn inside the condition so that RecyclerView lays out its children
        // between checks; one child stands for the single mark.
        Seed.idle(3000, () -> { Seed.draw(detail); return slides.getChildCount() == 1; });
        Seed.draw(detail);
        Seed.shows(slides);
        detail.findViewById(R.id.tv_edit_emphasis).performClick();
        Seed.idle(500, null);
        // With edit mode on, the first slide is checked before delete is pressed and the latest
        // dialog's confirm is clicked; removal leaves the stored list as [].
        slides.getChildAt(0).findViewById(R.id.btn_check_ai).performClick();
        detail.findViewById(R.id.tv_del_emphasis).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Seed.idle(3000, () -> Seed.off(() -> Seed.db().getSessionDao().getSession("u1", 1700000001)).getMarkPoints().equals("[]"));
        assertEquals("[]", Seed.off(() -> Seed.db().getSessionDao().getSession("u1", 1700000001)).getMarkPoints());

    }
}
