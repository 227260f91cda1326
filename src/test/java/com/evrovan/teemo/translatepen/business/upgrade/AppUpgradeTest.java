/*
 * Covers the app's own update path in two tests that share server state. The first test publishes
 * an APK body and a version record carrying that body's MD5 under android_version_latest. It
 * starts Home, accepts the offer, and plays the part of the system download manager: it fetches
 * the file to the request's destination, marks the request successful and broadcasts completion. A
 * matching checksum leads to the install prompt. Rewriting the file and broadcasting again gives a
 * failure toast and no new dialog. The second test opens About and expects the up-to-date toast
 * once loading ends.
 */
package com.evrovan.teemo.translatepen.business.upgrade;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import android.widget.TextView;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.google.gson.JsonObject;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Home finds the new version the server offers; it is downloaded, its checksum checked when the system reports the
 *  download complete, and install offered (refused on a bad checksum); with nothing newer, About's check says the app is current. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)   // the check with nothing newer first: no release kept yet
public class AppUpgradeTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void offeredVersionIsDownloadedCheckedAndOfferedForInstall() throws Exception {
        Seed.signIn();
        // The bytes are arbitrary; only their MD5 has to match the fileMD5 the server advertises.
        byte[] apk = "the new release".getBytes();
        StandInServers.backend().objects.put("apk/tr2.apk", apk);
        JsonObject v = new JsonObject();
        v.addProperty("version", "4.0");
        v.addProperty("versionCode", 21060101);
        v.addProperty("feature", "Faster sync");
        // The download URL points at the local server's store path, where the APK body was put.
        v.addProperty("url", StandInServers.start() + "/store/apk/tr2.apk");
        v.addProperty("update_required", 0);
        // Renders the 128-bit digest as 32 zero-padded hex digits, since BigInteger drops leading
        // zeros; signum 1 keeps the value positive.
        v.addProperty("fileMD5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        v.addProperty("manualUpdateCode", 21060101);
        StandInServers.backend().config.add("android_version_latest", v);

        Activity about = Robolectric.buildActivity(HomeActivity.class).setup().get();   // Home checks for an update as it starts
        // Polls up to 5 s until a MaterialDialog is showing with the update text view, so that the
        // dialog is the update offer and not some other dialog.
        Seed.idle(5000, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_tv) != null);
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        Seed.draw(about);
        assertEquals("Faster sync", ((TextView) offer.findViewById(R.id.dialog_update_tv)).getText().toString());
        Seed.shows(offer.findViewById(R.id.dialog_update_btn_tv));
        offer.findViewById(R.id.dialog_update_btn_tv).performClick();
        DownloadManager dm = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = Shadow.extract(dm);
        // A second dialog asks to confirm on mobile data; its positive button is pressed only when
        // no request was queued, so the test works on either network type.
        if (sdm.getRequestCount() == 0) ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick(); // mobile data: confirm
        assertEquals(1, sdm.getRequestCount());

        // the system's DownloadManager fetches the file to the app's destination
        long id = com.evrovan.teemo.translatepen.manager.UserManager.Companion.getInstance().getLastAppVersion().getDownloadId();
        // The download id the app kept for its last version locates the request it queued with
        // DownloadManager.
        ShadowDownloadManager.ShadowRequest req = Shadow.extract(sdm.getRequest(id));
        assertEquals(v.get("url").getAsString(), req.getUri().toString());
        File file = new File(req.getDestination().getPath());
        // ShadowDownloadManager fetches nothing, so the test reads the URL itself and writes the
        // bytes to the destination the app chose.
        try (java.io.InputStream in = new java.net.URL(req.getUri().toString()).openStream()) { Files.write(file.toPath(), com.google.common.io.ByteStreams.toByteArray(in)); }
        // The request is marked successful before the broadcast, so the app's receiver sees a
        // finished download for that id.
        req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        about.sendBroadcast(done);   // the system's download completion
        Seed.idle(500, null);
        MaterialDialog install = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The checksum matched, so the app asks whether to install.
        assertEquals(about.getString(R.string.upgrade_whether_install), install.getContentView().getText().toString());

        // Overwriting the file under the same download id makes its MD5 differ from the advertised
        // fileMD5.
        Files.write(file.toPath(), "a broken download".getBytes());
        about.sendBroadcast(done);
        Seed.idle(500, null);
        // No new dialog appears, because the latest one is still the install prompt; a failure
        // toast is shown instead.
        assertSame(install, ShadowDialog.getLatestDialog());
        assertEquals(about.getString(R.string.download_fail_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNewerVersionTellsTheAppIsCurrent() throws Exception {
        Seed.signIn();
        // Removing the key leaves no release on the server, whatever a previous test left there.
        StandInServers.backend().config.remove("android_version_latest");   // no release put on the server
        Activity about = Robolectric.buildActivity(com.evrovan.teemo.translatepen.business.home.view.AboutActivity.class).setup().get();
        Seed.draw(about);
        Seed.shows(about.findViewById(R.id.cl_about_upgrade));
        about.findViewById(R.id.cl_about_upgrade).performClick();   // "check for update"
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        // Waits up to 5 s for the check's loading dialog to close, which marks the end of the
        // request.
        Seed.idle(5000, () -> !loading.isShowing());
        assertFalse(loading.isShowing());
        assertEquals(about.getString(R.string.device_version_new), ShadowToast.getTextOfLatestToast());
    }
}
