/*
 * Drives the password account flow through Robolectric activities against the backend that
 * StandInServers starts. One test registers PHONE with the SMS code the backend recorded. It then
 * clears the stored login, is refused with a wrong password, signs in with the right one, and
 * opens Home on the intent the password page started. The other test follows the
 * forgotten-password link. Each next screen is built by hand from the intent the previous one
 * started. Ui.until pumps the main looper while the app's background work runs, and the signed-in
 * user id is read from the UserManager singleton.
 */
package com.evrovan.teemo.translatepen.business.login;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.business.login.view.PasswordActivity;
import com.evrovan.teemo.translatepen.business.login.view.RegisterActivity;
import com.evrovan.teemo.translatepen.manager.UserManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Register with an SMS code and a password, sign in with the password (a wrong one refused) and land on Home
 *  with the account's data; reset the password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordAccountTest {
    private static final String PHONE = "13912345678";

    /**
     * Runs once before any test, so the backend that StandInServers.backend() returns is up before
     * the first activity is built.
     */
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /**
     * The cast is unchecked, so id must name an EditText in a's layout, and an id that is not
     * found fails with a NullPointerException.
     */
    private static void fill(android.app.Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    @Test
    public void registerThenSignInWithThePassword() throws Exception {
        // RegisterActivity.Companion.start builds the intent carrying PHONE, and setup() runs
        // create, start and resume so the views exist before they are clicked.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, RegisterActivity.Companion.start(Ui.app(), PHONE)).setup().get();
        Seed.draw(register);
        register.findViewById(R.id.bt_sms_code).performClick();
        // The code is sent asynchronously, so the backend is polled until it holds a code for
        // PHONE; reading it straight after the click could give null.
        Ui.until(() -> StandInServers.backend().lastSmsCode(PHONE) != null);
        // Types the very code the backend recorded, so registration can match it.
        fill(register, R.id.et_sms_code, StandInServers.backend().lastSmsCode(PHONE));
        fill(register, R.id.et_password, "secret1");
        ((android.widget.CheckBox) register.findViewById(R.id.checkBox)).setChecked(true);
        // Asserting the button is enabled once code, password and checkbox are filled means a
        // failure further down points at the request, not the form.
        assertTrue(register.findViewById(R.id.bt_login).isEnabled());
        register.findViewById(R.id.bt_login).performClick();
        // Registration is done once the page finishes, and only then is the started Home intent
        // read.
        Ui.until(register::isFinishing);
        assertEquals(HomeActivity.class.getName(), Shadows.shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PHONE + "@stand-in", UserManager.Companion.getInstance().getUserId());

        // Blanks the stored token and user id, so the user id checked after the password sign-in
        // comes from that sign-in and not from registration.
        UserManager.Companion.getInstance().saveLogin("", "");
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, PasswordActivity.Companion.start(Ui.app(), PHONE)).setup().get();
        Seed.draw(password);
        fill(password, R.id.et_password, "wrong1");
        password.findViewById(R.id.bt_next).performClick();
        // A wrong password must raise this exact toast text and leave the page open for another
        // try.
        Ui.until(() -> "wrong phone or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(password.isFinishing());
        // Retries on the same page with the registered password; the earlier refusal must not
        // block it.
        fill(password, R.id.et_password, "secret1");
        password.findViewById(R.id.bt_next).performClick();
        Ui.until(password::isFinishing);
        // Kept so Home is built from exactly what the password page passed to it.
        Intent next = Shadows.shadowOf(password).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE + "@stand-in", UserManager.Companion.getInstance().getUserId());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        Seed.idle(2000, null);
        Seed.draw(home);
        home.findViewById(R.id.cl_bottom_my_tab_std).performClick();   // the "Me" page shows the account
        android.widget.TextView name = home.findViewById(R.id.tv_user_name);
        // Polled because the label is filled after the page loads: 13912345678 is shown with its
        // middle four digits masked, 139****5678.
        Ui.until(() -> "139****5678".equals(name.getText().toString()));
        Seed.draw(home);
        // Home must still be running after the Me page has been drawn.
        assertFalse(home.isFinishing());
    }

    @Test
    public void forgottenPasswordOpensThePassportPage() {
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, PasswordActivity.Companion.start(Ui.app(), PHONE)).setup().get();
        // tv_find is the forgotten-password link, and clicking it starts the next activity without
        // any wait.
        password.findViewById(R.id.tv_find).performClick();
        Intent page = Shadows.shadowOf(password).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page opens in a browser via ACTION_VIEW at the translatepen.server system property
        // plus /web/findpwd?client_id=; the client id value itself is not checked.
        assertTrue(page.getDataString().startsWith(System.getProperty("translatepen.server") + "/web/findpwd?client_id="));
    }
}
