/*
 * Takes an S1 pen from discovery in PickActivity to RemoteControlActivity, then checks each remote
 * command against both the TypedPen's fields and the RemoteController singleton. The intent the
 * picker starts is captured and reused to build the remote page, so its model extra drives that
 * page. Each asynchronous step is awaited with until(), which alternately advances Robolectric's
 * main looper and sleeps. The mode, noise and format dialogs are looked up by tag once the looper
 * has run their transactions.
 */
package com.evrovan.teemo.translatepen.business.controller;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.TypedPen;
import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1Protocol;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.view.PickActivity;
import com.evrovan.teemo.translatepen.manager.RemoteController;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.evrovan.teemo.translatepen.business.home.Seed;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** An S1 pen picked in the picker hands over to the remote control page, which records, stops and sets the mode, noise and format on the pen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteControlTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /**
     * Checks c up to 300 times; each round advances the main looper clock by 100 ms and sleeps 20
     * ms of real time so background threads can progress. That is at most 30 s of looper time and
     * about 6 s of sleep. It returns the condition's final value instead of throwing, so callers
     * wrap it in assertTrue with a message.
     */
    static boolean until(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20); }
        return c.getAsBoolean();
    }

    @Test
    public void pairedRemoteRecordsStopsAndSetsModeNoiseAndFormat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted first, as Android requires them before Bluetooth
        // scans report devices.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        TypedPen pen = TypedPen.s1();
        // The pen advertises before the scan starts, so the rescan below can list it.
        pen.advertise();
        org.robolectric.android.controller.ActivityController<PickActivity> picker = Robolectric.buildActivity(PickActivity.class).setup();
        PickActivity pick = picker.get();
        pick.findViewById(R.id.tv_rescan).performClick();
        RecyclerView list = pick.findViewById(R.id.rv_list);
        // Exactly one item is expected: the advertised pen.
        assertTrue("pen listed", until(() -> list.getAdapter().getItemCount() == 1));
        Seed.draw(pick);
        Seed.shows(list);
        // Tapping the row starts the connection; the next activity starts only when the handshake
        // ends.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue("handshake opens the remote", until(() -> Shadows.shadowOf(pick).peekNextStartedActivity() != null));
        Intent remote = Shadows.shadowOf(pick).getNextStartedActivity();
        assertEquals(RemoteControlActivity.class.getName(), remote.getComponent().getClassName());
        // The picker passes the pen model in the CONTROLLER_PEN_MODEL extra.
        assertEquals("S1", remote.getStringExtra("CONTROLLER_PEN_MODEL"));
        assertTrue(pick.isFinishing());
        picker.pause().stop().destroy();                                        // the picker finished itself: it goes, with its listeners

        // Built from the captured intent so the page receives the same model extra the picker
        // sent.
        RemoteControlActivity page = Robolectric.buildActivity(RemoteControlActivity.class, remote).setup().get();
        Seed.draw(page);
        Seed.shows(page.findViewById(R.id.controller_record));
        page.findViewById(R.id.controller_stop_mark).performClick();          // S1: mark, but nothing is recording
        // With nothing recording, the mark tap only raises the not-in-record toast.
        assertTrue(until(() -> app.getString(R.string.remoter_error_mark_fail_not_in_record).equals(ShadowToast.getTextOfLatestToast())));
        // The pen's session count before recording; stopping must add exactly one.
        int held = pen.sessions.size();
        page.findViewById(R.id.controller_record).performClick();
        // RemoteController.INSTANCE is a singleton, so the recording state is read from it rather
        // than from the page.
        assertTrue("recording", until(() -> RemoteController.INSTANCE.getRecordingState().getValue() == RemoteController.RecordingState.RECORDING));
        page.findViewById(R.id.controller_record).performClick();             // S1: the second tap finishes
        assertTrue("stopped and kept", until(() -> app.getString(R.string.remote_controller_stop_save).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(RemoteController.RecordingState.IDLE, RemoteController.INSTANCE.getRecordingState().getValue());
        assertEquals(held + 1, pen.sessions.size());

        page.findViewById(R.id.controller_record_model).performClick();
        // Running the main looper commits the dialog's fragment transaction so the tag lookup
        // below can find it.
        ShadowLooper.idleMainLooper();
        // The mode dialog's tag comes from its companion's getClassName(), while the noise and
        // format dialogs use getTag().
        DialogFragment modes = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(ControllerRecordTypeDialog.Companion.getClassName());
        Seed.draw(page);
        Seed.shows(modes.getView().findViewById(R.id.dialog_interview_type_view));
        modes.getView().findViewById(R.id.dialog_interview_type_view).performClick();
        // Both sides must agree: the mode stored on the pen and the controller's mode LiveData.
        assertTrue("the pen took the mode", until(() -> pen.remoteMode == S1E1Protocol.Mode.Interview.getValue()
                && RemoteController.INSTANCE.getModeLiveData().getValue() == S1E1Protocol.Mode.Interview));

        page.findViewById(R.id.controller_noise_reduce).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment noises = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(ControllerNoiseReduceDialog.Companion.getTag());
        Seed.draw(page);
        // Tapping the third noise option must set the pen's noise to PureVoice.
        noises.getView().findViewById(R.id.dialog_noise3_view).performClick();
        assertTrue("the pen took the noise", until(() -> pen.noise == S1E1Protocol.Noise.PureVoice.getValue()));

        page.findViewById(R.id.controller_format).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment formats = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(ControllerFormatDialog.Companion.getTag());
        Seed.draw(page);
        Seed.shows(formats.getView().findViewById(R.id.content_mp3_256));
        formats.getView().findViewById(R.id.content_mp3_256).performClick();
        assertTrue("the pen took the format", until(() -> pen.format == S1E1Protocol.Format.Format_Mp3_256.getValue()));
        assertEquals(S1E1Protocol.Mode.Interview.getValue(), pen.remoteMode);   // the other settings kept

        page.findViewById(R.id.controller_exit).performClick();               // exit, confirmed: the page ends
        // The confirm dialog is captured as the latest dialog right after the exit tap.
        android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        Seed.shows(exit.findViewById(R.id.tv_dialog_confirm));
        exit.findViewById(R.id.tv_dialog_confirm).performClick();
        // The page finishes after the confirm, so this is awaited rather than asserted at once.
        assertTrue("the page closed", until(page::isFinishing));
        assertEquals(app.getString(R.string.remoter_exit), ShadowToast.getTextOfLatestToast());
    }
}
