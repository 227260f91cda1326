/*
 * Covers sign-in by phone number and SMS code. LoginActivity opens PhoneActivity for a result,
 * PhoneActivity checks the number and opens SmsCodeActivity for a result, and the code screen's
 * result is handed back to LoginActivity by hand with receiveResult, since activities built
 * separately do not pass results to each other. The sent code is read from
 * StandInServers.backend(), so a wrong code can be built that surely differs from it. The second
 * test checks that a refused number shows an error, and that coming back with seconds left reopens
 * the code screen with that countdown and no new code.
 */
package com.evrovan.teemo.translatepen.business.login;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.view.DeviceSelectActivity;
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity;
import com.evrovan.teemo.translatepen.business.login.view.PhoneActivity;
import com.evrovan.teemo.translatepen.business.login.view.SmsCodeActivity;
import com.evrovan.teemo.translatepen.common.view.VerificationCodeInput;
import com.evrovan.teemo.translatepen.manager.UserManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.evrovan.teemo.translatepen.business.home.Seed;

/** Sign in with phone and SMS code, a wrong code refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLoginTest {
    /**
     * Runs once before any test, so the backend holds the sent codes the tests read.
     */
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /**
     * Puts character i of code into box i of the code view, one character per box; the view must
     * have at least code.length() boxes.
     */
    static void type(Activity a, String code) {
        VerificationCodeInput in = a.findViewById(R.id.vc_smscode_code);
        for (int i = 0; i < code.length(); i++) in.getEditText(i).setText(code.substring(i, i + 1));
    }

    @Test
    public void smsCodeSignsInAndAWrongCodeIsRefused() throws Exception {
        // Grants the permissions the screens check before any activity is built.
        Ui.app();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Seed.draw(login);
        login.findViewById(R.id.tv_login_phone).performClick();
        // Login opens the phone page for a result, and this intent is also the key used later to
        // hand the result back.
        Intent toPhone = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class, toPhone).setup().get();
        Seed.draw(phone);
        Seed.shows(phone.findViewById(R.id.et_phone));
        assertEquals("", ((EditText) phone.findViewById(R.id.et_phone)).getText().toString());   // the placeholder is a hint
        ((EditText) phone.findViewById(R.id.et_phone)).setText("138 1234 5678");
        phone.findViewById(R.id.bt_next).performClick();
        // Sending the code is asynchronous, so this waits until the phone page has started the
        // code screen; peek leaves the intent in place for the get on the next line.
        Ui.until(() -> Shadows.shadowOf(phone).peekNextStartedActivityForResult() != null);
        Intent toCode = Shadows.shadowOf(phone).getNextStartedActivityForResult().intent;
        assertEquals(SmsCodeActivity.class.getName(), toCode.getComponent().getClassName());
        // The spaces typed in 138 1234 5678 are dropped, because the code is looked up under
        // 13812345678 and must be found for the startsWith below.
        String sent = StandInServers.backend().lastSmsCode("13812345678");

        SmsCodeActivity code = Robolectric.buildActivity(SmsCodeActivity.class, toCode).setup().get();
        TextView error = code.findViewById(R.id.tv_smscode_error);
        Seed.draw(code);
        Seed.shows(code.findViewById(R.id.vc_smscode_code));
        // The error label is empty before any input.
        assertEquals("", error.getText().toString());   // no error before a digit is typed
        // A code that surely differs in its first digit: six zeros if the sent code starts with 9,
        // otherwise six nines.
        type(code, sent.startsWith("9") ? "000000" : "999999");
        // Both checks are needed, because a visible but empty label would pass the visibility test
        // alone.
        Ui.until(() -> error.getVisibility() == View.VISIBLE && error.length() > 0);
        assertFalse(code.isFinishing());
        // The wrong code signs nobody in.
        assertEquals("", UserManager.Companion.getInstance().getUserId());
        // Overwrites every box with the right code, which must finish the screen with a result.
        type(code, sent);
        Ui.until(code::isFinishing);
        Intent result = Shadows.shadowOf(code).getResultIntent();
        // The result carries isLogin=true; the false default makes a missing extra fail.
        assertTrue(result.getBooleanExtra("isLogin", false));
        assertFalse(UserManager.Companion.getInstance().getUserId().isEmpty());

        // Delivers the code screen's result to Login under the toPhone intent, as the phone page
        // would on the way back, and Login finishes on it.
        Shadows.shadowOf(login).receiveResult(toPhone, Activity.RESULT_OK, result);
        assertTrue(login.isFinishing());
        // a first sign-in: the user picks a pen before Home
        assertEquals(DeviceSelectActivity.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badNumberRefusedAndCountdownReopensWithoutResending() throws Exception {
        Ui.app();
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        EditText number = phone.findViewById(R.id.et_phone);
        TextView error = phone.findViewById(R.id.tv_edit_error);
        // A number this page refuses: it must show the sms_error_code5 text instead of opening the
        // code screen.
        number.setText("234 5678 9012");
        phone.findViewById(R.id.bt_next).performClick();
        Ui.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(phone.getString(R.string.sms_error_code5), error.getText().toString());

        // A number it accepts; its code is then looked up under 13612345678 with the spaces
        // dropped.
        number.setText("136 1234 5678");
        phone.findViewById(R.id.bt_next).performClick();
        Ui.until(() -> Shadows.shadowOf(phone).peekNextStartedActivityForResult() != null);
        Intent toCode = Shadows.shadowOf(phone).getNextStartedActivityForResult().intent;
        String sent = StandInServers.backend().lastSmsCode("13612345678");
        Shadows.shadowOf(phone).receiveResult(toCode, Activity.RESULT_OK, new Intent().putExtra("second", 42));   // back with 42 s left
        // No wait is needed, because with time left the code screen is started at once.
        phone.findViewById(R.id.bt_next).performClick();
        Intent again = Shadows.shadowOf(phone).getNextStartedActivityForResult().intent;
        // The remaining 42 seconds are passed on in the "second" extra, so the countdown resumes
        // rather than restarting.
        assertEquals(42, again.getIntExtra("second", 0));
        // The backend still holds the same String instance, so no later send replaced the code for
        // this number.
        assertSame(sent, StandInServers.backend().lastSmsCode("13612345678"));
    }
}
