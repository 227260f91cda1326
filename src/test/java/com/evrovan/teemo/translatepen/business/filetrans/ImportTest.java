/*
 * Opens AudioImportingActivity, then shares a 4096-byte file named talk.mp3 from the cache
 * directory to FileReceiverActivity as an ACTION_SEND audio/mpeg intent. The test waits for a
 * session row for user u1 and checks that exactly one was made, titled after the file.
 */
package com.evrovan.teemo.translatepen.business.filetrans;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.FileReceiverActivity;
import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick.AudioImportingActivity;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.room.Session;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Audio shared from another app (ACTION_SEND) while the import screen is open becomes a session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void sharedAudioBecomesASession() throws Exception {
        Seed.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // The import screen is opened first, since the share must arrive while it is showing.
        AudioImportingActivity importing = Robolectric.buildActivity(AudioImportingActivity.class).setup().get();
        Seed.draw(importing);
        Seed.shows(importing.findViewById(com.evrovan.teemo.translatepen.R.id.audio_importing_recycler_view));
        File audio = new File(app.getCacheDir(), "talk.mp3");
        Files.write(audio.toPath(), new byte[4096]);
        Intent share = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio));
        Robolectric.buildActivity(FileReceiverActivity.class, share).setup();
        // The session is written in the background, so the database is re-read until u1 has any
        // session.
        Seed.idle(8000, () -> !Seed.off(() -> Seed.db().getSessionDao().getAllSession("u1")).isEmpty());
        List<Session> sessions = Seed.off(() -> Seed.db().getSessionDao().getAllSession("u1"));
        assertEquals(1, sessions.size());
        // The title is the file name without its extension: "talk.mp3" gives "talk".
        assertEquals("talk", sessions.get(0).getTitle());
    }
}
