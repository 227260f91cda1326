package com.evrovan.teemo.translatepen.business.share;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.shorthand.DetailTest;
import com.evrovan.teemo.translatepen.room.Record;
import com.evrovan.teemo.translatepen.room.StorageStatus;
import com.evrovan.teemo.translatepen.room.TransferStatus;
import com.evrovan.teemo.translatepen.share.ShareDialogFragment;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 23: from a Home row, the detail's share button opens the share panel; its TXT export writes the session's text
 *  (from its cloud record), which goes to the share sheet, and the test reads it back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void sharePanelExportsTheTextAsATxtFile() throws Exception {
        Seed.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Seed.session(1700000001, "Weekly meeting", "the budget");
        Record record = Seed.make(Record.class, "dev-1", 1700000001, "rec-1");
        Seed.off(() -> { Seed.db().getRecordDao().insertRecord(record);   // transcribed in the cloud: its text can be exported
            Seed.db().getSessionDao().updateTransferAndStorageStatus("u1", 1700000001, TransferStatus.Transferred, StorageStatus.Member);
            Seed.db().getSentenceDao().insertSentences(Arrays.asList(DetailTest.sentence(1700000001, 0, "the budget"))); return null; });
        StandInServers.backend().records.put("rec-1", new JsonParser().parse("{\"record_id\":\"rec-1\",\"_owner\":\"sgid-1\",\"_versions\":[{\"content\":"
                + "{\"sentences\":[{\"text\":\"the budget\",\"start\":0,\"end\":2000},{\"text\":\"for next year\",\"start\":2000,\"end\":4000}]}}]}").getAsJsonObject());

        Activity detail = DetailTest.openFromHome();
        Seed.idle(5000, () -> DetailTest.texts(detail.findViewById(R.id.rv_shorthand_fulltext)).contains("the budget"));
        detail.findViewById(R.id.iv_shorthand_share).performClick();
        Seed.idle(1000, null);
        DialogFragment panel = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.Companion.getTAG());
        assertNotNull("the share panel", panel);
        Seed.draw(detail);
        Seed.shows(panel.getView().findViewById(R.id.cl_export_txt));
        panel.getView().findViewById(R.id.cl_export_txt).performClick();

        Seed.idle(10000, () -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri txt = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(txt.toString(), txt.getLastPathSegment().startsWith("Weekly meeting") && txt.getLastPathSegment().endsWith(".txt"));
        File file = null;   // the file behind the shared content URI, found by its name among the app's files
        for (File root : new File[]{app.getExternalFilesDir(null), app.getFilesDir(), app.getCacheDir(), android.os.Environment.getExternalStorageDirectory()})
            try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(root.toPath())) {
                file = all.map(java.nio.file.Path::toFile).filter(f -> f.getName().equals(txt.getLastPathSegment())).findFirst().orElse(file);
            }
        assertNotNull(txt.toString(), file);
        assertEquals("the budget\nfor next year\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
