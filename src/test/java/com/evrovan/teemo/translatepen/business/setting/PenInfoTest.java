/*
 * Drives the pen's DeviceInfoActivity and the pages it opens, against pen objects from the standin
 * pen package and the StandInServers backend. Without a pen, the version entry only toasts. A
 * paired C1 must show its battery and version. Its light switch, volume bar, mute switch and
 * record-type page must change both the backend user's settings under token-1 and the pen object
 * itself. The storage page is then checked against the pen's sessions, and unpairing must clear
 * the backend's pen and leave Bluetooth disconnected; parts of these steps repeat for a 520 pen
 * and a C2.
 */
package com.evrovan.teemo.translatepen.business.setting;

import static org.junit.Assert.*;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.BlePen;
import com.evrovan.standin.pen.Tr2C1Pen;
import com.evrovan.standin.pen.TypedPen;
import com.evrovan.teemo.bluetooth.BlueManager;
import com.evrovan.teemo.bluetooth.State;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.setting.view.DeviceInfoActivity;
import com.evrovan.teemo.translatepen.business.setting.view.RecordSettingActivity;
import com.evrovan.teemo.translatepen.business.setting.view.SpaceManagerActivity;
import com.evrovan.teemo.translatepen.business.upgrade.DeviceUpdateActivity;
import com.evrovan.teemo.translatepen.util.FileUtils2;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The pen's info page: without a pen the update entry refuses; with one it shows battery and version, a light
 *  switch and a record type reach the backend and the pen, the storage page lists its recordings, and unpair unbinds the
 *  pen and drops the link; the same for a 520 pen and a C2 (battery, version, storage). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenInfoTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void batteryShownLightSetAndUnpaired() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MediaInfo gives the video a 3600000 ms (one hour) duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(3600000, 0));   // the pen's intro video (long: Robolectric doubles a looping player's events each loop)
        Seed.signIn();
        DeviceInfoActivity none = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        none.findViewById(R.id.cl_version).performClick();
        // With no pen paired, the version entry shows this toast and does not open the update
        // page.
        assertEquals(none.getString(R.string.device_version_not_get), ShadowToast.getTextOfLatestToast());
        none.finish();
        // Bluetooth is turned on before pairing from Home.
        BluetoothAdapter.getDefaultAdapter().enable();
        Tr2C1Pen pen = Tr2C1Pen.c1();
        android.app.Activity home = Seed.pairFromHome(pen);
        DeviceInfoActivity info = Seed.penInfo(home).get();
        TextView battery = info.findViewById(R.id.tv_battery);
        // Waits up to 15 s for the pen's 80% battery to arrive; the assertion below checks it
        // again.
        Seed.idle(15000, () -> "80%".equals(battery.getText().toString()));
        Seed.draw(info);
        Seed.shows(battery);
        assertEquals("80%", battery.getText().toString());
        assertEquals(pen.version, ((TextView) info.findViewById(R.id.tv_version_value)).getText().toString());

        Switch light = info.findViewById(R.id.switch_iflight);
        Seed.shows(light);
        // on is the state the switch flips to. Both the backend value and the pen's led are
        // checked against it as 1 or 0.
        boolean on = !light.isChecked();
        light.performClick();
        JsonObject user = StandInServers.backend().trUsers.get("token-1");
        // The backend's user object is read live, so the wait ends once its settings gain a light
        // entry.
        Seed.idle(10000, () -> user.has("settings") && user.getAsJsonObject("settings").has("light"));
        assertEquals(on ? 1 : 0, user.getAsJsonObject("settings").get("light").getAsInt());
        Seed.idle(5000, () -> pen.led == (on ? 1 : 0));
        assertEquals(on ? 1 : 0, pen.led);

        volumeTo3(info);
        Seed.idle(5000, () -> pen.volume == 3);
        assertEquals(3, pen.volume);
        // The app's StickManager keeps the volume too, and it must agree with the pen.
        assertEquals(3, com.evrovan.teemo.translatepen.manager.StickManager.getInstance().getVolume_amr());
        Switch mute = info.findViewById(R.id.switch_mute);
        Seed.shows(mute);
        mute.performClick();
        Seed.idle(5000, () -> pen.volume == 0);
        assertEquals("muted", 0, pen.volume);

        info.findViewById(R.id.cl_record_type).performClick();               // record type: interview
        // The record-type page is built from the intent the info page started.
        RecordSettingActivity types = Robolectric.buildActivity(RecordSettingActivity.class, Shadows.shadowOf(info).getNextStartedActivity()).setup().get();
        Seed.draw(types);
        Seed.shows(types.findViewById(R.id.cl_record_type_interview));
        types.findViewById(R.id.cl_record_type_interview).performClick();
        // Interview reaches the pen as record type 2, and the backend stores the same number as
        // recType.
        Seed.idle(10000, () -> pen.recordType == 2);
        assertEquals(app.getString(R.string.setting_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(2, user.getAsJsonObject("settings").get("recType").getAsInt());
        assertEquals("the pen took the type", 2, pen.recordType);
        types.onBackPressed();

        RecyclerView held = storage(info, pen);                               // each row: its recording's length (30 s) and size
        // Only laid-out children are checked, and row i is matched to pen.sessions index i, so the
        // page must list sessions in the pen's order.
        for (int i = 0; i < held.getChildCount(); i++) {
            assertEquals("30" + app.getString(R.string.second), ((TextView) held.getChildAt(i).findViewById(R.id.tv_space_item_duration)).getText().toString());
            // The size is the pen's audio byte count passed through the app's own formatSize, so
            // the test follows the app's units.
            assertEquals(FileUtils2.INSTANCE.formatSize(pen.sessions.get(i).audio.size()), ((TextView) held.getChildAt(i).findViewById(R.id.tv_space_item_size)).getText().toString());
        }

        info.findViewById(R.id.cl_version).performClick();
        // With a pen paired, the same entry now opens DeviceUpdateActivity.
        assertEquals(DeviceUpdateActivity.class.getName(), Shadows.shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        unpair(info);
        // Unpairing must also remove the pen from the backend user.
        assertFalse(user.has("pen"));

        // A 520 pen (in this method: the app's singletons outlive a test method), answered in the layout the app reads it by.
        Tr2C1Pen c520 = new Tr2C1Pen("5200190800004321");
        info = Seed.penInfo(Seed.pairFromHome(c520)).get();
        Seed.draw(info);
        info.findViewById(R.id.switch_mute).performClick();                   // unmuted (muted above), then 3
        volumeTo3(info);
        // The wait is 3 s, shorter than for the C1, since the 520 pen must take the volume at
        // once.
        Seed.idle(3000, () -> c520.volume == 3);
        assertEquals("at once", 3, c520.volume);
        storage(info, c520);
        unpair(info);

        // A C2 low on battery: Home's bar shows it (in red), the info page its level, version and storage.
        TypedPen c2 = TypedPen.c2();
        // Battery 15 is the low level whose colour and value the following steps check.
        c2.setBattery(15);
        android.app.Activity home2 = Seed.pairFromHome(c2);
        Seed.draw(home2);
        Seed.shows(home2.findViewById(R.id.rl_home_batterys));
        // The bar is shown and the not-connected text is hidden, so the pen counts as connected.
        assertFalse("not 'not connected'", home2.findViewById(R.id.tv_home_noconnect).isShown());
        // The battery text colour must equal the one parsed from #FF3B30.
        assertEquals(android.graphics.Color.parseColor("#FF3B30"), ((TextView) home2.findViewById(R.id.tv_home_batterys)).getCurrentTextColor());
        info = Seed.penInfo(home2).get();
        TextView level = info.findViewById(R.id.tv_battery), storage = info.findViewById(R.id.tv_space_value);
        // The expected text uses the platform's formatFileSize on freeKB() × 1024 bytes; for
        // example, 1000 KB becomes 1024000 bytes.
        String free = android.text.format.Formatter.formatFileSize(info, c2.freeKB() * 1024);
        Seed.idle(75000, () -> free.equals(storage.getText().toString()));  // (behind its BLE sync's session list: asked in the C1's frame, it waits its time-out)
        Seed.draw(info);
        Seed.shows(level);
        Seed.shows(storage);
        assertEquals(c2.battery + "%", level.getText().toString());
        assertEquals(c2.version, ((TextView) info.findViewById(R.id.tv_version_value)).getText().toString());
        assertEquals(free, storage.getText().toString());
    }

    /** Drags the info page's volume bar to 3. */
    static void volumeTo3(DeviceInfoActivity info) {
        android.widget.SeekBar volume = info.findViewById(R.id.sb_device_volume_seekbar);
        Seed.shows(volume);
        // x sits 2/max of the way along the track between the paddings. With left padding 10,
        // width 210, right padding 10 and max 4, that is 10 + 190 × 2 / 4 = 105.
        float x = volume.getPaddingLeft() + (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight()) * 2f / volume.getMax();
        // A down and an up at the same point, 100 ms apart and at mid-height, make a tap on the
        // bar rather than a drag.
        volume.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, volume.getHeight() / 2f, 0));
        volume.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, x, volume.getHeight() / 2f, 0));
    }

    /** The storage page from the info page: it lists the pen's recordings, and settles. */
    static RecyclerView storage(DeviceInfoActivity info, BlePen pen) throws Exception {
        // Opens the storage page, which is built from the started intent because Robolectric does
        // not launch it.
        info.findViewById(R.id.cl_space_manage).performClick();
        SpaceManagerActivity space = Robolectric.buildActivity(SpaceManagerActivity.class, Shadows.shadowOf(info).getNextStartedActivity()).setup().get();
        RecyclerView held = space.findViewById(R.id.rv_space_sessions);
        // Waits until the adapter holds one item per pen session.
        Seed.idle(15000, () -> held.getAdapter().getItemCount() == pen.sessions.size());
        // Runs any posted main-looper work so the rows are laid out before the children are
        // counted.
        ShadowLooper.idleMainLooper();
        Seed.draw(space);
        // Every session must have a laid-out row, which the caller's loop over rows relies on.
        assertEquals(pen.sessions.size(), held.getChildCount());
        Seed.shows(held.getChildAt(0));
        // The page is finished, but its list is returned and its laid-out rows stay readable.
        space.finish();
        return held;
    }

    static void unpair(DeviceInfoActivity info) throws Exception {
        info.findViewById(R.id.cancel_pair).performClick();
        // BlueManager holds the app's link state. The wait ends at STATE_DISCONNECTED, and the
        // assertion below checks it again.
        Seed.idle(15000, () -> BlueManager.getInstance().getBtState() == State.STATE_DISCONNECTED);
        assertEquals(State.STATE_DISCONNECTED, BlueManager.getInstance().getBtState());
    }
}
