package com.evrovan.teemo.translatepen.business.setting;

import static org.junit.Assert.*;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.Tr2C1Pen;
import com.evrovan.teemo.bluetooth.BlueManager;
import com.evrovan.teemo.bluetooth.State;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.setting.view.DeviceInfoActivity;
import com.evrovan.teemo.translatepen.business.setting.view.RecordSettingActivity;
import com.evrovan.teemo.translatepen.business.setting.view.SpaceManagerActivity;
import com.evrovan.teemo.translatepen.business.upgrade.DeviceUpdateActivity;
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

/** Job 9: the pen's info page: without a pen the update entry refuses; with one it shows battery and version, a light
 *  switch and a record type reach the backend and the pen, and unpair unbinds the pen and drops the link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenInfoTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void batteryShownLightSetAndUnpaired() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(3600000, 0));   // the pen's intro video (long: Robolectric doubles a looping player's events each loop)
        Seed.signIn();
        DeviceInfoActivity none = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        none.findViewById(R.id.cl_version).performClick();
        assertEquals(none.getString(R.string.device_version_not_get), ShadowToast.getTextOfLatestToast());
        none.finish();
        BluetoothAdapter.getDefaultAdapter().enable();
        Tr2C1Pen pen = Tr2C1Pen.c1();
        BlueManager blue = BlueManager.getInstance();
        android.app.Activity home = Seed.pairFromHome(pen);
        DeviceInfoActivity info = Seed.penInfo(home).get();
        TextView battery = info.findViewById(R.id.tv_battery);
        Seed.idle(15000, () -> "80%".equals(battery.getText().toString()));
        Seed.draw(info);
        Seed.shows(battery);
        assertEquals("80%", battery.getText().toString());
        assertEquals(pen.version, ((TextView) info.findViewById(R.id.tv_version_value)).getText().toString());

        Switch light = info.findViewById(R.id.switch_iflight);
        Seed.shows(light);
        boolean on = !light.isChecked();
        light.performClick();
        JsonObject user = StandInServers.backend().trUsers.get("token-1");
        Seed.idle(10000, () -> user.has("settings") && user.getAsJsonObject("settings").has("light"));
        assertEquals(on ? 1 : 0, user.getAsJsonObject("settings").get("light").getAsInt());
        Seed.idle(5000, () -> pen.led == (on ? 1 : 0));
        assertEquals(on ? 1 : 0, pen.led);

        android.widget.SeekBar volume = info.findViewById(R.id.sb_device_volume_seekbar);   // the volume bar dragged to 3
        Seed.shows(volume);
        float x = volume.getPaddingLeft() + (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight()) * 2f / volume.getMax();
        volume.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, volume.getHeight() / 2f, 0));
        volume.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, x, volume.getHeight() / 2f, 0));
        Seed.idle(5000, () -> pen.volume == 3);
        assertEquals(3, pen.volume);
        assertEquals(3, com.evrovan.teemo.translatepen.manager.StickManager.getInstance().getVolume_amr());
        Switch mute = info.findViewById(R.id.switch_mute);
        Seed.shows(mute);
        mute.performClick();
        Seed.idle(5000, () -> pen.volume == 0);
        assertEquals("muted", 0, pen.volume);

        info.findViewById(R.id.cl_record_type).performClick();               // record type: interview
        RecordSettingActivity types = Robolectric.buildActivity(RecordSettingActivity.class, Shadows.shadowOf(info).getNextStartedActivity()).setup().get();
        Seed.draw(types);
        Seed.shows(types.findViewById(R.id.cl_record_type_interview));
        types.findViewById(R.id.cl_record_type_interview).performClick();
        Seed.idle(10000, () -> pen.recordType == 2);
        assertEquals(app.getString(R.string.setting_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(2, user.getAsJsonObject("settings").get("recType").getAsInt());
        assertEquals("the pen took the type", 2, pen.recordType);
        types.onBackPressed();

        info.findViewById(R.id.cl_space_manage).performClick();               // storage: the pen's recordings, and the page settles
        SpaceManagerActivity space = Robolectric.buildActivity(SpaceManagerActivity.class, Shadows.shadowOf(info).getNextStartedActivity()).setup().get();
        RecyclerView held = space.findViewById(R.id.rv_space_sessions);
        Seed.idle(15000, () -> held.getAdapter().getItemCount() == pen.sessions.size());
        ShadowLooper.idleMainLooper();
        Seed.draw(space);
        assertEquals(pen.sessions.size(), held.getChildCount());
        Seed.shows(held.getChildAt(0));
        space.finish();

        info.findViewById(R.id.cl_version).performClick();
        assertEquals(DeviceUpdateActivity.class.getName(), Shadows.shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        info.findViewById(R.id.cancel_pair).performClick();                    // unpair
        Seed.idle(15000, () -> blue.getBtState() == State.STATE_DISCONNECTED);
        assertEquals(State.STATE_DISCONNECTED, blue.getBtState());
        assertFalse(user.has("pen"));
    }
}
