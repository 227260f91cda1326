/*
 * Seeds one signed-in user's session with a local sentence, processed audio on the phone and a
 * linked cloud record held by the backend server, then opens its detail from Home. For each of
 * four share-panel choices it reopens the panel, clicks the choice, takes the send intent out of
 * the chooser the detail starts, finds the shared file by name among the app's directories and
 * checks its contents. A last pass clicks the long-image choice and checks the preview activity
 * that choice starts.
 */
package com.evrovan.teemo.translatepen.business.share;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.shorthand.DetailTest;
import com.evrovan.teemo.translatepen.manager.CloudTranscriptionTest;
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles;
import com.evrovan.teemo.translatepen.room.FrontStatus;
import com.evrovan.teemo.translatepen.room.Record;
import com.evrovan.teemo.translatepen.room.StorageStatus;
import com.evrovan.teemo.translatepen.room.TransferStatus;
import com.evrovan.teemo.translatepen.share.ShareDialogFragment;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** From a Home row, the detail's share button opens the share panel; each export it offers (TXT, Word, SRT from the
 *  session's cloud record, and the session's audio) writes its file, which goes to the share sheet, and the test reads it back;
 *  its long image opens the preview of the session's text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
    /**
     * The servers are started once for the class, before the test builds any activity.
     */
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void sharePanelExportsTextWordSrtAndAudio() throws Exception {
        Seed.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Session 1700000001 of user u1 is the key for every later DAO call, the music file and
        // the record; its title is what every shared file name must start with.
        Seed.session(1700000001, "Weekly meeting", "the budget");
        // The record links the session to id rec-1, the key under which the backend's record is
        // stored below.
        Record record = Seed.make(Record.class, "dev-1", 1700000001, "rec-1");
        Seed.off(() -> { Seed.db().getRecordDao().insertRecord(record);   // transcribed in the cloud: its text can be exported
            Seed.db().getSessionDao().updateTransferAndStorageStatus("u1", 1700000001, TransferStatus.Transferred, StorageStatus.Member);
            Seed.db().getSessionDao().updateLocalStatus("u1", 1700000001, 1);   // its processed audio is on the phone
            Seed.db().getSessionDao().updateFrontStatus("u1", 1700000001, FrontStatus.Processed);
            // Only one local sentence is stored, while the TXT and SRT checks expect two, so they
            // pass only if the exported text comes from the backend record. The block ends with
            // return null because Seed.off also returns values, as in the other tests.
            Seed.db().getSentenceDao().insertSentences(Arrays.asList(DetailTest.sentence(1700000001, 0, "the budget"))); return null; });
        // The audio export is later compared byte for byte with this file, written at the path the
        // app's file manager gives for the session.
        File wav = TranslatePenFiles.INSTANCE.getMusicFile("u1", 1700000001);
        CloudTranscriptionTest.writeWav(wav);
        DetailTest.playable(wav, 3500);
        // The record's one version holds two sentences timed as strings ("0s"-"2s", "2s"-"4s");
        // these times become the SRT cue times checked below.
        StandInServers.backend().records.put("rec-1", new JsonParser().parse("{\"record_id\":\"rec-1\",\"_owner\":\"sgid-1\",\"_versions\":[{\"content\":"
                + "{\"sentences\":[{\"text\":\"the budget\",\"start\":\"0s\",\"end\":\"2s\"},{\"text\":\"for next year\",\"start\":\"2s\",\"end\":\"4s\"}]}}]}").getAsJsonObject());

        Activity detail = DetailTest.openFromHome();
        // The loop starts only once the detail's full text shows the local sentence.
        Seed.idle(5000, () -> DetailTest.texts(detail.findViewById(R.id.rv_shorthand_fulltext)).contains("the budget"));
        // R.id.local_part is the audio choice; it reaches the final else branch, which compares
        // bytes instead of text.
        for (int choice : new int[]{R.id.cl_export_txt, R.id.cl_export_word, R.id.cl_export_srt, R.id.local_part}) {
            detail.findViewById(R.id.iv_shorthand_share).performClick();
            Seed.idle(1000, null);
            // The panel is opened afresh for every choice and found by the tag ShareDialogFragment
            // exposes through its companion.
            DialogFragment panel = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.Companion.getTAG());
            assertNotNull("the share panel", panel);
            Seed.draw(detail);
            Seed.shows(panel.getView().findViewById(choice));
            panel.getView().findViewById(choice).performClick();

            // peekNextStartedActivity leaves the intent queued; getNextStartedActivity then
            // removes it, so each pass reads the intent its own click started.
            Seed.idle(10000, () -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
            Intent chooser = Shadows.shadowOf(detail).getNextStartedActivity();
            // The started intent is a chooser; the share intent it wraps sits in EXTRA_INTENT, and
            // that intent's stream URI names the file.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            String name = uri.getLastPathSegment();
            assertTrue(uri.toString(), name.startsWith("Weekly meeting"));
            File file = null;   // the file behind the shared content URI, found by its name among the app's files
            // Each root is walked fully; orElse(file) keeps a match from an earlier root when this
            // one has none, so a match in a later root replaces an earlier one.
            for (File root : new File[]{app.getExternalFilesDir(null), app.getFilesDir(), app.getCacheDir(), android.os.Environment.getExternalStorageDirectory()})
                try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(root.toPath())) {
                    file = all.map(java.nio.file.Path::toFile).filter(f -> f.getName().equals(name)).findFirst().orElse(file);
                }
            assertNotNull(uri.toString(), file);
            // The bytes are decoded as UTF-8 for every choice but compared as text only for TXT
            // and SRT.
            String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            if (choice == R.id.cl_export_txt) {
                assertTrue(name, name.endsWith(".txt"));
                // One line per record sentence, each ended by a newline.
                assertEquals("the budget\nfor next year\n", text);
            } else if (choice == R.id.cl_export_word) {   // a Word document: its body holds the text
                assertTrue(name, name.endsWith(".doc"));
                // The .doc file is opened as a ZIP; the Scanner with delimiter \A reads the whole
                // word/document.xml as one token, and each sentence must appear as a complete
                // element text between > and <.
                try (ZipFile doc = new ZipFile(file)) {
                    String xml = new java.util.Scanner(doc.getInputStream(doc.getEntry("word/document.xml")), "UTF-8").useDelimiter("\\A").next();
                    assertTrue(xml, xml.contains(">the budget<") && xml.contains(">for next year<"));
                }
            } else if (choice == R.id.cl_export_srt) {
                assertTrue(name, name.endsWith(".srt"));
                // Cues are numbered from 1 and the string times are written as hh:mm:ss,mmm, so
                // "2s" gives 00:00:02,000; each cue ends with a blank line.
                assertEquals("1\n00:00:00,000 --> 00:00:02,000\nthe budget\n\n2\n00:00:02,000 --> 00:00:04,000\nfor next year\n\n", text);
            } else
                assertArrayEquals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(file.toPath()));
        }

        // After the loop the panel is opened once more for the long image, which starts an
        // activity rather than a share chooser.
        detail.findViewById(R.id.iv_shorthand_share).performClick();   // the long image: its preview draws the session's text
        Seed.idle(1000, null);
        ((DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.Companion.getTAG()))
                .getView().findViewById(R.id.cl_export_pic).performClick();
        Intent open = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), open.getComponent().getClassName());
        // The preview is built from the intent the detail started, so it receives the same extras.
        Activity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        TextView content = preview.findViewById(R.id.tv_content);
        // The preview's text is awaited because it may fill in after setup; only then is it drawn
        // and checked.
        Seed.idle(5000, () -> content.getText().toString().contains("the budget"));
        Seed.draw(preview);
        Seed.shows(content);
        assertTrue(content.getText().toString(), content.getText().toString().contains("the budget"));
    }
}
