package com.evrovan.teemo.translatepen.business.login;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.GeneralSetActivity;
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity;
import com.evrovan.teemo.translatepen.manager.UserManager;
import com.evrovan.teemo.translatepen.room.MyDatabase;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Signing out from the settings, and the forced sign-out when the backend no longer knows the token. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignOutTest {
    /**
     * Runs once before any test, so the backend maps exist before the first test seeds them.
     */
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /**
     * Re-seeds u1 before every test, so the second test starts signed in even after the first one
     * removed u1's backend entries.
     */
    @Before
    public void signedIn() throws Exception { Ui.app(); Ui.signedIn(); }

    /** The user is back on Login with nothing of the user kept on the phone. */
    private static void backOnLoginAndCleared() throws Exception {
        // Polls the application's started activities until one is Login; getNextStartedActivity
        // removes each intent it returns, so earlier ones are passed over on later polls.
        Ui.until(() -> {
            Intent next = Shadows.shadowOf(Ui.app()).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        assertEquals("", UserManager.Companion.getInstance().getToken());
        assertEquals("", UserManager.Companion.getInstance().getUserId());
        // A one-slot array lets the thread hand back the list; inBackground joins the thread
        // before the list is read.
        List<?>[] users = new List<?>[1];
        // The lookup runs on a joined thread, as the app does its own database work off the main
        // thread.
        Ui.inBackground(() -> users[0] = MyDatabase.Companion.getDatabase(Ui.app()).getUserDao().getUsersByUserId("u1"));
        assertTrue(users[0].isEmpty());
    }

    @Test
    public void signOutFromTheSettings() throws Exception {
        boolean[] homeClosed = new boolean[1];
        // This listener stands for Home closing itself when the user signs out.
        GeneralSetActivity.Companion.setLogoutListener(() -> homeClosed[0] = true);   // set by HomeActivity in the app
        GeneralSetActivity settings = Robolectric.buildActivity(GeneralSetActivity.class).setup().get();
        Seed.draw(settings);
        Seed.shows(settings.findViewById(R.id.cl_my_logout));
        settings.findViewById(R.id.cl_my_logout).performClick();
        // Waits for the confirm dialog to be showing before reading it.
        Ui.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sure = ShadowDialog.getLatestDialog();
        // Confirming in the dialog is what signs the user out.
        sure.findViewById(R.id.tv_dialog_confirm).performClick();
        backOnLoginAndCleared();
        Ui.until(settings::isFinishing);
        // The logout listener was called.
        assertTrue(homeClosed[0]);
        // The backend dropped both the token-1 entry and the sgid-1 user that Ui.signedIn seeded.
        assertFalse(StandInServers.backend().trUsers.containsKey("token-1"));
        assertFalse(StandInServers.backend().users.containsKey("sgid-1"));
    }

    @Test
    public void unknownTokenForcesSignOut() throws Exception {
        StandInServers.backend().trUsers.remove("token-1");   // e.g. signed in on another phone
        // Only opens and draws the settings page, with no click, so any sign-out here follows from
        // the missing token alone.
        Seed.draw(Robolectric.buildActivity(GeneralSetActivity.class).setup().get());
        backOnLoginAndCleared();
    }
}
