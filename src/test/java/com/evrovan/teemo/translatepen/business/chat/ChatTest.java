/*
 * Drives the face-to-face chat screen end to end. Each test signs in, opens chat from the home
 * screen's record menu and works it through touches, while static helpers script the mic, step the
 * main looper in real time and run database work off the main thread. Tests run in name order, so
 * a_ sees the backend before b_ and c_ give it a bought right. b_ holds side A over scripted
 * speech and checks the stored rows, the subtitle list and playback. c_ swaps language A through
 * the language screen's result. The helpers are public static so other areas' tests can use them
 * too.
 */
package com.evrovan.teemo.translatepen.business.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordTest;
import com.evrovan.teemo.translatepen.business.chat.view.ChatActivity;
import com.evrovan.teemo.translatepen.business.chat.view.ChatViewModel;
import com.evrovan.teemo.translatepen.business.language.LanguageActivity;
import com.evrovan.teemo.translatepen.manager.TeemoService;
import com.evrovan.teemo.translatepen.manager.TranslateCore;
import com.evrovan.teemo.translatepen.manager.UserManager;
import com.evrovan.teemo.translatepen.room.MyDatabase;
import com.evrovan.teemo.translatepen.room.Translate;
import com.evrovan.teemo.translatepen.room.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Face-to-face translation. Side A speaks into the phone; its text, translation and speech come back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    /**
     * Set before each test, since Robolectric gives each test a new application.
     */
    private Application app;

    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Before
    public void signedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Seed.signIn();   // a signed-in user who never fetched the speech token
    }

    /** Signed in on an earlier run (the passport, /tr and the backend know the user) and holding the speech token (other areas' tests). */
    public static void signIn(Application app) throws InterruptedException {
        // Marks the user agreement as accepted.
        UserManager.Companion.getInstance().setUserAgreeProtocol();
        JsonObject u = new JsonObject();
        u.addProperty("user_id", "u1");
        u.addProperty("token", "token-1");
        // Registers token-1 for u1 among the backend's tr users.
        StandInServers.backend().trUsers.put("token-1", u);
        JsonObject b = new JsonObject();
        b.addProperty("_userid", "u1");
        b.add("assets", new JsonArray());
        // putIfAbsent keeps an existing sgid-1 entry, so assets that boughtRight set earlier are
        // not wiped.
        StandInServers.backend().users.putIfAbsent("sgid-1", b);
        // The user row is inserted on a separate thread that is joined, so it is in place before
        // saveLogin.
        inBackground(() -> MyDatabase.Companion.getDatabase(app).getUserDao().insertUser(
                new User("u1", "u1", "token-1", "13800000000", "n", "", 0, "", "", "sgid-1", "p1", "n", 1, "phone", 0, 1, "union-1")));
        UserManager.Companion.getInstance().saveLogin("token-1", "u1");
        // Asks for the speech token, then idles 1 s for the answer.
        TeemoService.getInstance().fetchRmtToken();
        idle(1000);
    }

    /** The phone mic at real pace: 1.5 s of voice, then quiet. */
    public static void speakIntoMic() { speakIntoMic(0, 1.5); }

    /** The phone mic at real pace: voice during each [start, end) pair of seconds (utterances), quiet between. */
    public static void speakIntoMic(double... spans) {
        // The sample counter is made fresh by each call, so each new speakIntoMic restarts the
        // timeline at 0 s. It keeps running across reads, so spans are measured from the first
        // read.
        long[] n = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                // Sleeping size/16 ms keeps real pace at 16 kHz.
                try { Thread.sleep(size / 16); } catch (InterruptedException e) { return 0; }
                for (int i = off; i < off + size; i++, n[0]++) { // a voiced sound: harmonics of 140 Hz in a syllable rhythm
                    double t = n[0] / 16000.0, s = 0;
                    boolean voiced = false;
                    // Values are read in pairs, and an odd trailing value is ignored. With spans
                    // 0.3, 1.8, 2.6, 4.0, t = 2.0 s is quiet and t = 3.0 s is voiced.
                    for (int k = 0; k + 1 < spans.length; k += 2) voiced |= t >= spans[k] && t < spans[k + 1];
                    // 8πt gives a 4 Hz rhythm and 280πht the h-th harmonic of 140 Hz; outside
                    // every span the sample stays 0.
                    for (int h = 1; h <= 20 && voiced; h++) s += (0.55 + 0.45 * Math.sin(8 * Math.PI * t)) * 6000 / h * Math.sin(280 * Math.PI * h * t);
                    a[i] = (short) Math.max(-32768, Math.min(32767, s));
                }
                return size;
            }
        });
    }

    /**
     * Blocks until r finishes. An exception inside r goes to the thread's uncaught handler and
     * does not reach the caller.
     */
    public static void inBackground(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }

    public static void idle(int ms) throws InterruptedException {
        // Each step moves the main looper's clock 50 ms and sleeps 50 ms of real time, so the
        // paced mic threads and the looper stay in step. ms is rounded down to whole steps: 1500
        // gives 30, and anything under 50 does nothing.
        for (int i = 0; i < ms / 50; i++) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); Thread.sleep(50); }
    }

    private ChatActivity open() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ChatActivity chat = (ChatActivity) PhoneRecordTest.fromRecordMenu(home, "menu_chat");
        idle(1500);
        return chat;
    }

    @Test
    public void a_withoutTheRightTheRightsDialogBlocks() throws Exception {
        ChatActivity chat = open();
        // With no bought right on the backend, the right-check dialog fragment is shown.
        assertNotNull(chat.getSupportFragmentManager().findFragmentByTag("fragment_tag_right_check_dialog_fragment"));
        Seed.draw(chat);
    }

    /** Holds side A over the utterances of the mic for ms, then lets go. */
    private static void holdA(ChatActivity chat, int ms) throws Exception {
        View a = chat.findViewById(R.id.ll_speak_languageA);
        Seed.shows(a);
        // A long click starts the hold. The hold ends with an ACTION_UP sent straight to the view
        // at 0, 0, with down and event time both set to now.
        a.performLongClick();
        idle(ms);
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void boughtRight() {
        // Replaces sgid-1's assets with a single asset of type GT_SESS_RIGTHTS.
        StandInServers.backend().setAssets("sgid-1", new JsonParser().parse("[{asset_id:a1,name:chat,goods_id:g1,goods_type:GT_SESS_RIGTHTS,"
                + "value_duration:'0s',value_int:0,max_value_duration:'0s',max_value_int:0,expire_from:'2020-01-01T00:00:00Z',expire_to:'2099-01-01T00:00:00Z',"
                + "create_time:'2020-01-01T00:00:00Z',source_type:AST_BUY,source_info:'',transfer_speed:'',can_boost:false}]").getAsJsonArray()); // a bought right
    }

    @Test
    public void b_speakAThenSeeTextAndTranslationAndHearIt() throws Exception {
        boughtRight();
        ChatActivity chat = open();
        // With the right bought, no right-check dialog appears.
        assertTrue(chat.getSupportFragmentManager().findFragmentByTag("fragment_tag_right_check_dialog_fragment") == null);
        speakIntoMic(0.3, 1.8, 2.6, 4.0);   // two utterances in one hold of 4.5 s
        // The 4.5 s hold covers both utterances, the last of which ends at 4.0 s.
        holdA(chat, 4500);
        idle(5000);
        speakIntoMic(0.2, 0.9);   // then a short one
        holdA(chat, 1500);
        idle(5000);
        // The result goes into an array so the background lambda can write it.
        List<Translate>[] rows = new List[1];
        inBackground(() -> rows[0] = MyDatabase.Companion.getDatabase(app).translateDao().getTranslatesSince("u1", 0));
        assertEquals(rows[0].toString(), 2, rows[0].size());   // a row per hold
        Translate t = rows[0].get(0);
        // Times follow the mic script of 0.3–1.8 s and 2.6–4.0 s, so the second end may read 3.x
        // or 4.x s.
        assertTrue(t.getFrom(), t.getFrom().matches("\\[speech 0\\.\\d+-1\\.\\d+ s]\\[speech 2\\.\\d+-[34]\\.\\d+ s]"));   // both utterances
        assertTrue(rows[0].get(1).getFrom(), rows[0].get(1).getFrom().matches("\\[speech 0\\.\\d+-0\\.\\d+ s]"));
        // The translation is expected to be the source text with [en-US] in front.
        assertEquals("[en-US] " + t.getFrom(), t.getTo());
        // The speech file must be an .amr of more than 100 bytes.
        assertTrue(t.getTts().endsWith(".amr") && new File(t.getTts()).length() > 100);
        RecyclerView list = chat.findViewById(R.id.rv_subtitle);
        Seed.draw(chat);
        Seed.shows(list);
        View item = null;
        // Only rows laid out as children are searched; the row showing t's translation is the one
        // tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tr = list.getChildAt(i).findViewById(R.id.tv_translate);
            if (tr != null && t.getTo().equals(tr.getText().toString())) item = list.getChildAt(i);
        }
        assertNotNull("the row shows the translation", item);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0)); // the host plays any file for 2 s
        item.performClick(); // hear it
        idle(500);
        // Tapping the row must set the player's status to START.
        assertEquals(ChatViewModel.PlayerStatus.START, TranslateCore.Companion.getInstance().getStatus().getValue().getStatus());
    }

    /** The label of language A opens the language list; the language picked there becomes A, and B stays. */
    @Test
    public void c_pickALanguageForSideA() throws Exception {
        boughtRight();
        // The language list and both name lists offer Japanese as ja-JP.
        StandInServers.backend().languages.add("LANGUAGES", new JsonParser().parse("['zh-cmn-Hans-CN','en-US','ja-JP']"));
        for (String names : new String[]{"codeDesc", "codeDesc_en"})
            StandInServers.backend().languages.add(names, new JsonParser().parse("[{code:'ja-JP',desc:Japanese}]"));
        ChatActivity chat = open();
        TextView a = chat.findViewById(R.id.tv_language_A), b = chat.findViewById(R.id.tv_language_B);
        String shownB = b.getText().toString();
        // Neither label starts out as Japanese, so the change below can be seen.
        assertTrue(!"Japanese".equals(a.getText().toString()) && !"Japanese".equals(shownB));
        Seed.draw(chat);
        Seed.shows(a);
        chat.findViewById(R.id.ll_language_A).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        // Robolectric does not start the picked activity, so LanguageActivity is built from the
        // recorded intent.
        Activity languages = Robolectric.buildActivity(LanguageActivity.class, pick.intent).setup().get();
        RecyclerView list = languages.findViewById(R.id.languagelist);
        Seed.draw(languages);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if ("Japanese".equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString())) row = list.getChildAt(i);
        assertNotNull("the list offers the server's languages", row);
        row.performClick();
        assertTrue(languages.isFinishing());
        // The result is handed back to chat by hand, with the request intent and
        // LanguageActivity's own result code and data.
        Shadows.shadowOf(chat).receiveResult(pick.intent, Shadows.shadowOf(languages).getResultCode(), Shadows.shadowOf(languages).getResultIntent());
        idle(500);
        assertEquals("Japanese", a.getText().toString());
        // B keeps the label it showed before the pick.
        assertEquals(shownB, b.getText().toString());
    }
}
