/*
 * Opens the About screen, writes a line through LogHelper and waits for it to show up in the app's
 * log file. It then taps the screen title six times and checks that exactly one tar.gz pack
 * appears holding that log. Last, it checks that the first share target in the resulting dialog
 * answers with a toast. The view search helpers walk the dialog's tree to find the grid of
 * targets.
 */
package com.evrovan.teemo.log;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.AboutActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the app logs lands in its log file; six taps on the About title pack the logs and offer them to share (WeChat is not installed here). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogShareTest {
    private static View find(View v, java.util.function.Predicate<View> what) {
        // Searches depth-first, parent before children, and returns the first match, or null when
        // none matches.
        if (what.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View g = find(((ViewGroup) v).getChildAt(i), what); if (g != null) return g; }
        return null;
    }

    private static GridView grid(View v) { return (GridView) find(v, g -> g instanceof GridView); }

    @Test
    public void appLogsArePackedAndOfferedToShare() throws Exception {
        // Storage is marked mounted first so that getExternalFilesDir gives a directory for the
        // log.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Seed.draw(about);
        Seed.shows(about.findViewById(R.id.header_tv_title));
        LogHelper.infoWithTag("LogShareTest", "a line to find");
        File log = new File(about.getExternalFilesDir("file"), "log/log_" + about.getPackageName() + ".tm");
        // The line may reach the file later, so the test waits for it before asserting.
        Seed.idle(5000, () -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("a line to find"));
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("a line to find"));

        for (int i = 0; i < 6; i++) about.findViewById(R.id.header_tv_title).performClick();
        Seed.idle(5000, () -> ShadowDialog.getLatestDialog() != null && grid(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        // The pack is looked for two levels above the log file, in the file dir itself. Its name
        // carries 14 digits, and exactly one such file must exist.
        File[] packs = log.getParentFile().getParentFile().listFiles((d, n) -> n.matches("translatepen_log_\\d{14}\\.tar\\.gz"));
        assertEquals(1, packs.length);
        // Reading as ISO-8859-1 maps each byte to one character, so the tar's headers and contents
        // can be searched as text; the entry name shows the log is packed under log/.
        String tar = new String(com.google.common.io.ByteStreams.toByteArray(new GZIPInputStream(new java.io.FileInputStream(packs[0]))), "ISO-8859-1");
        assertTrue(tar.contains("log/" + log.getName()) && tar.contains("a line to find"));

        Dialog share = ShadowDialog.getLatestDialog();
        GridView items = grid(share.getWindow().getDecorView());
        // The adapter builds the first item's view fresh, outside the grid, and the first view in
        // it with a click listener is the one tapped.
        find(items.getAdapter().getView(0, null, items), View::hasOnClickListeners).performClick();   // WeChat
        Seed.idle(300, null);
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
    }
}
