/*
 * Robolectric tests of starting the app from the launcher. launch builds EntranceActivity and lets
 * the main looper run until an activity starts or a dialog shows. The first test starts with no
 * agreement recorded: the agreement dialog appears, and tapping agree records the agreement and
 * opens LoginActivity. The second test records the agreement, stores a signed-in user in the
 * servers and the database, and expects HomeActivity. The tests run in name order, and the servers
 * are started once for the whole class.
 */
package com.evrovan.appcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import com.evrovan.appcontainer.business.view.EntranceActivity;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity;
import com.evrovan.teemo.translatepen.manager.UserManager;
import com.evrovan.teemo.translatepen.room.MyDatabase;
import com.evrovan.teemo.translatepen.room.User;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start from the launcher, first run and with a stored sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    private Application app;
    private EntranceActivity entrance;

    /**
     * Runs once, before any test of the class.
     */
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before each test, so checks of these permissions pass during start.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private Intent launch() throws InterruptedException {
        // Uses the same action and category as a start from the launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EntranceActivity.class);
        // setup takes the activity through create, start and resume.
        entrance = Robolectric.buildActivity(EntranceActivity.class, launcher).setup().get();
        com.evrovan.teemo.translatepen.business.home.Seed.draw(entrance);
        // Tries up to 100 rounds. Each round advances 100 ms of main-looper time, then sleeps 20
        // ms of real time so background threads can move on. It returns the first started intent,
        // or null once a showing dialog appears or the rounds run out.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            if (next != null || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())) return next;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void firstStartAsksForTheAgreementThenOpensLogin() throws Exception {
        // null means no activity started, since the wait ended on the dialog.
        assertEquals(null, launch());
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        com.evrovan.teemo.translatepen.business.home.Seed.draw(entrance);
        com.evrovan.teemo.translatepen.business.home.Seed.shows(agreement.findViewById(R.id.tv_dialog_agree));
        agreement.findViewById(R.id.tv_dialog_agree).performClick();
        // 1 is the value that records the agreement.
        assertEquals(1, UserManager.Companion.getInstance().getUserAgreeProtocol());
        // Read without running the looper again, so the activity must be started within the click
        // itself.
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedSignInOpensHome() throws Exception {
        // With the agreement already recorded, start is expected to go on without showing the
        // agreement dialog.
        UserManager.Companion.getInstance().setUserAgreeProtocol();
        // signed in on an earlier run: the passport and the backend know this session
        com.google.gson.JsonObject passportUser = new com.google.gson.JsonObject();
        passportUser.addProperty("userid", "u1");
        passportUser.addProperty("mobile", "13800000000");
        passportUser.addProperty("uniqname", "n");
        passportUser.addProperty("sgunionid", "union-1");
        // Keyed by sgid-1 and token-1, the same values the stored User row carries.
        StandInServers.backend().passport.put("sgid-1", passportUser);
        com.google.gson.JsonObject trUser = new com.google.gson.JsonObject();
        trUser.addProperty("user_id", "u1");
        trUser.addProperty("token", "token-1");
        StandInServers.backend().trUsers.put("token-1", trUser);
        // The insert runs on a separate thread, because Room does not allow database access on the
        // main thread by default; join waits until the row is written before launch.
        Thread insert = new Thread(() -> MyDatabase.Companion.getDatabase(app).getUserDao().insertUser(
                new User("u1", "u1", "token-1", "13800000000", "n", "", 0, "", "", "sgid-1", "p1", "n", 1, "phone", 0, 1, "union-1")));
        insert.start();
        insert.join();
        // Saves the same token and user id as the stored row, so start finds a sign-in.
        UserManager.Companion.getInstance().saveLogin("token-1", "u1");
        Intent next = launch();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
