/*
 * Covers noise reduction from the detail's AI menu. The phone is given Wi-Fi and mounted storage
 * with free space. A session is stored with its WAV audio on the phone, and a matching cloud
 * record holds the same bytes. Turning the menu's switch on must produce a denoised MP3 larger
 * than 1000 bytes and a Denoised state. Play then uses that MP3. Turning the switch off moves the
 * current audio back to the WAV, and play starts it.
 */
package com.evrovan.teemo.translatepen.manager;

import static org.junit.Assert.*;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Switch;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.shorthand.DetailTest;
import com.evrovan.teemo.translatepen.business.shorthand.view.AimanagerDialog;
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandDetailActivity;
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandDetailViewModel;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordService;
import com.evrovan.teemo.translatepen.room.DenoiseStatus;
import com.evrovan.teemo.translatepen.room.Record;
import com.evrovan.teemo.translatepen.room.RecordType;
import com.evrovan.teemo.translatepen.room.StorageStatus;
import com.evrovan.teemo.translatepen.room.TransferStatus;
import java.io.File;
import java.nio.file.Files;
import com.google.gson.JsonParser;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** From a Home row, the detail's AI menu turns noise reduction on: the recording is uploaded, denoised by the
 *  backend, the denoised audio downloaded, and play then plays it; switched off, play plays the plain audio. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DenoiseTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void noiseReductionSwitchPlaysTheDenoisedAudio() throws Exception {
        Seed.signIn();
        ConnectivityManager net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);   // the phone is on Wi-Fi
        // The shadow reports a connected Wi-Fi network as the active one.
        Shadows.shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1,000,000 total blocks with 500,000 free and available for the external
        // storage directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);   // with free space
        Seed.session(1700000001, "Weekly meeting", "the budget");
        Record record = Seed.make(Record.class, "dev-1", 1700000001, "rec-1");
        File wav = TranslatePenFiles.INSTANCE.getMusicFile("u1", 1700000001);
        CloudTranscriptionTest.writeWav(wav);
        DetailTest.playable(wav, 3500);
        Seed.off(() -> { Seed.db().getRecordDao().insertRecord(record);
            Seed.db().getSessionDao().updateLocalStatus("u1", 1700000001, 1);   // its audio is on the phone
            Seed.db().getSessionDao().updateTransferAndStorageStatus("u1", 1700000001, TransferStatus.Transferred, StorageStatus.Member);
            // 3500 matches the WAV's length in milliseconds: 56000 samples at 16 kHz.
            Seed.db().getSessionDao().updateDuration("u1", 1700000001, 3500); return null; });

        // the session's record in the cloud, with its audio
        StandInServers.backend().records.put("rec-1", new JsonParser().parse("{record_id:'rec-1',_owner:'sgid-1',_key:'audio/rec-1'}").getAsJsonObject());
        StandInServers.backend().objects.put("audio/rec-1", Files.readAllBytes(wav.toPath()));

        Activity detail = DetailTest.openFromHome();
        ShorthandDetailViewModel vm = ((ShorthandDetailActivity) detail).viewModel;
        // Waits until the detail has loaded an audio or started playback before the menu is
        // opened.
        Seed.idle(5000, () -> vm.getCurrentAudio() != null || vm.getPlaybackActive());
        detail.findViewById(R.id.iv_header_more).performClick();   // the AI menu
        Seed.idle(500, null);
        // The AI menu is a support DialogFragment, found by its companion tag once the click has
        // been idled.
        DialogFragment menu = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag(AimanagerDialog.Companion.getTag());
        Seed.draw(detail);
        Seed.shows(menu.getView().findViewById(R.id.switch_noise_reduce));
        ((Switch) menu.getView().findViewById(R.id.switch_noise_reduce)).performClick();

        // The denoised path is derived with the MP3 extension, so the downloaded audio is expected
        // under this name.
        File nr = TranslatePenFiles.INSTANCE.getNrFile("u1", 1700000001, PhoneRecordService.OutputFormat.Mp3.mExtName);
        // Both the file size and the stored Denoised state are polled, since either can be seen
        // before the other.
        Seed.idle(20000, () -> nr.length() > 1000 && Seed.off(() -> Seed.db().getSessionDao().getSession("u1", 1700000001)).getDenoiseState() == DenoiseStatus.Denoised);
        assertEquals(DenoiseStatus.Denoised, Seed.off(() -> Seed.db().getSessionDao().getSession("u1", 1700000001)).getDenoiseState());
        assertTrue(nr.length() > 1000);   // the denoised audio, downloaded

        DetailTest.playable(nr, 3500);
        detail.findViewById(R.id.iv_action).performClick();
        // Polls up to 3 s until an audio is loaded and the playing state is true.
        Seed.idle(3000, () -> vm.getCurrentAudio() != null && Boolean.TRUE.equals(vm.getPlayingState().getValue()));
        assertEquals(nr, vm.getCurrentAudio().getFile());   // play plays the denoised audio
        assertEquals(Boolean.TRUE, vm.getPlayingState().getValue());

        detail.findViewById(R.id.iv_header_more).performClick();   // noise reduction off: play plays the plain audio
        Seed.idle(500, null);
        // The menu is looked up again after reopening rather than reusing the earlier reference.
        menu = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag(AimanagerDialog.Companion.getTag());
        ((Switch) menu.getView().findViewById(R.id.switch_noise_reduce)).performClick();
        // Turning the switch off must return the current audio to the plain WAV and leave it not
        // playing before play is pressed.
        Seed.idle(3000, () -> vm.getCurrentAudio() != null && wav.equals(vm.getCurrentAudio().getFile()) && vm.isPlaying() != Boolean.TRUE);
        java.util.List<Boolean> played = new java.util.ArrayList<>();
        // Every value the playing state emits from here on is recorded, so a true is caught even
        // if it changes again before the check.
        vm.getPlayingState().observeForever(played::add);
        detail.findViewById(R.id.iv_action).performClick();
        Seed.idle(3000, () -> played.contains(true));
        assertTrue(played.contains(true));
        assertEquals(wav, vm.getCurrentAudio().getFile());
    }
}
