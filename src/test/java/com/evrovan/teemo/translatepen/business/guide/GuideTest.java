package com.evrovan.teemo.translatepen.business.guide;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.Tr2C1Pen;
import com.evrovan.teemo.translatepen.manager.UserManager;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.business.home.view.PickActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.robolectric.shadows.ShadowDialog;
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

/** The first-use guide of a pen: know it, switch it on (Bluetooth off sends to its switch), pair, done opens Home,
 *  where the paired pen's guide pages show once (the user's configs on the backend keep that it was seen), an app update offer
 *  held back until they close; another phone of the user, its pen linked, does not show them again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void guideLeadsThroughPairingToHomeWhichShowsThePensGuideOnce() throws Exception {
        Seed.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Tr2C1Pen pen = Tr2C1Pen.tr2();
        pen.advertise();
        Activity guide = Robolectric.buildActivity(GuideActivity.class, GuideActivity.Companion.createIntent(app, "tr2")).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(guide);
        guide.findViewById(R.id.bt_next_anim).performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.cl_guide_open).getVisibility());
        Seed.draw(guide);

        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        guide.findViewById(R.id.bt_next).performClick();
        assertTrue(shadow.getNextStartedActivity().getComponent().getClassName().endsWith("OpenBluetoothActivity"));
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        guide.findViewById(R.id.bt_next).performClick();
        Intent pickIntent = shadow.getNextStartedActivity();
        assertEquals(PickActivity.class.getName(), pickIntent.getComponent().getClassName());

        // the picker: scan, tap the pen, it connects
        PickActivity pick = Robolectric.buildActivity(PickActivity.class, pickIntent).setup().get();
        pick.findViewById(R.id.tv_rescan).performClick();
        RecyclerView found = pick.findViewById(R.id.rv_list);
        Seed.idle(15000, () -> found.getAdapter().getItemCount() == 1);
        Seed.draw(pick);
        Thread.sleep(1000);                      // the user reads the list: the picker takes an end of the handshake within its first second as stale
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        Seed.idle(30000, pick::isFinishing);      // the handshake done, the picker closes with its result
        assertTrue(pick.isFinishing());
        assertEquals("tr2", UserManager.Companion.getInstance().getPenModel());
        Seed.idle(5000, () -> !UserManager.Companion.getInstance().getConnectSn().isEmpty());   // the connection reads the pen's serial
        shadow.receiveResult(pickIntent, Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());   // as Android hands it back
        assertEquals(View.VISIBLE, guide.findViewById(R.id.cl_success).getVisibility());
        guide.findViewById(R.id.bt_done).performClick();
        Intent homeIntent = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        JsonObject release = new JsonObject();   // the server offers a new app release meanwhile
        release.addProperty("version", "4.0");
        release.addProperty("versionCode", 21060101);
        release.addProperty("url", StandInServers.start() + "/store/apk/tr2.apk");
        release.addProperty("update_required", 0);
        release.addProperty("fileMD5", "0");
        release.addProperty("manualUpdateCode", 21060101);
        StandInServers.backend().config.add("android_version_latest", release);

        // Home shows the tr2 pen's three guide pages (the update offer waits behind them); the last page closes it
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        Seed.idle(8000, () -> guideOf(home) != null);
        ViewPagerDialog shown = guideOf(home);
        assertNotNull("the pen's guide shows", shown);
        Seed.draw(home);
        ViewPager pages = shown.getView().findViewById(R.id.dialog_viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        Seed.shows(pages);
        Seed.idle(2000, null);
        assertFalse(updateOffered());
        pages.setCurrentItem(2);   // swiped to the last page
        shown.getView().findViewById(R.id.tv_home_guide_colose).performClick();
        Seed.idle(500, null);
        assertNull(guideOf(home));
        assertTrue("the update offer follows the guide", updateOffered());
        Seed.idle(3000, () -> seen() != null);
        assertEquals("1", seen());

        FragmentActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Seed.idle(3000, null);
        assertNull("shown once", guideOf(again));
        UserManager.Companion.getInstance().setTr2Guide(false);   // another phone, the pen linked: only the backend keeps it seen
        FragmentActivity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Seed.idle(3000, null);
        assertNull("shown once per user", guideOf(other));
    }

    static ViewPagerDialog guideOf(FragmentActivity home) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
            for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments())
                if (c instanceof ViewPagerDialog && c.isAdded()) return (ViewPagerDialog) c;
        return null;
    }

    static boolean updateOffered() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.dialog_update_tv) != null;
    }

    /** The tr2 guide flag the backend keeps in the user's configs. */
    static String seen() {
        for (JsonElement c : StandInServers.backend().users.get("sgid-1").getAsJsonArray("configs"))
            if (c.getAsJsonObject().get("key").getAsString().equals("user_tr1_guide")) return c.getAsJsonObject().get("val").getAsString();
        return null;
    }
}
