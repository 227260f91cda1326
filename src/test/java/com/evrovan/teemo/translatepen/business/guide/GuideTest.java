package com.evrovan.teemo.translatepen.business.guide;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Job 33: the first-use guide of a pen: know it, switch it on (Bluetooth off sends to its switch), pair, done opens Home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void guideLeadsThroughPairingToHome() throws Exception {
        Seed.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Activity guide = Robolectric.buildActivity(GuideActivity.class, GuideActivity.Companion.createIntent(app, "tr2")).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(guide);
        Seed.draw(guide);
        Seed.shows(guide.findViewById(R.id.bt_next_anim));
        guide.findViewById(R.id.bt_next_anim).performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.cl_guide_open).getVisibility());
        Seed.draw(guide);
        Seed.shows(guide.findViewById(R.id.bt_next));

        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        guide.findViewById(R.id.bt_next).performClick();
        assertTrue(shadow.getNextStartedActivity().getComponent().getClassName().endsWith("OpenBluetoothActivity"));
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        guide.findViewById(R.id.bt_next).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertTrue(pick.getComponent().getClassName().endsWith("PickActivity"));

        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("isconnected", true));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.cl_success).getVisibility());
        Seed.draw(guide);
        Seed.shows(guide.findViewById(R.id.bt_done));
        guide.findViewById(R.id.bt_done).performClick();
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
