package com.evrovan.teemo.translatepen.business.share;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.shorthand.view.ExportType;
import com.evrovan.teemo.translatepen.manager.RecordManager;
import com.evrovan.teemo.translatepen.room.Record;
import com.evrovan.teemo.translatepen.util.ShareUtils;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 23: a session exported as TXT the way the session screen asks for it, then handed to the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    private static Object export() throws Exception {
        CompletableFuture<Object> out = new CompletableFuture<>();
        RecordManager.Companion.getInstance().exportFile(ExportType.TXT, 1700000001, f -> { out.complete(f); return null; }, m -> { out.complete(m); return null; });
        return out.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void exportsTheTextAsATxtFile() throws Exception {
        Seed.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Seed.session(1700000001, "Weekly meeting", "the budget");
        Record record = Seed.make(Record.class, "dev-1", 1700000001, "rec-1");
        Seed.off(() -> { Seed.db().getRecordDao().insertRecord(record); return null; });
        assertEquals(app.getString(R.string.export_non_save_cloud), export());

        StandInServers.backend().records.put("rec-1", new JsonParser().parse("{\"record_id\":\"rec-1\",\"_owner\":\"sgid-1\",\"_versions\":[{\"content\":"
                + "{\"sentences\":[{\"text\":\"the budget\",\"start\":0,\"end\":2000},{\"text\":\"for next year\",\"start\":2000,\"end\":4000}]}}]}").getAsJsonObject());
        File txt = (File) export();
        assertTrue(txt.getName(), txt.getName().startsWith("Weekly meeting") && txt.getName().endsWith(".txt"));
        assertEquals("the budget\nfor next year\n", new String(Files.readAllBytes(txt.toPath()), "UTF-8"));
        Intent share = ShareUtils.Companion.createShareIntent(txt, app.getString(R.string.export_file_to));
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
