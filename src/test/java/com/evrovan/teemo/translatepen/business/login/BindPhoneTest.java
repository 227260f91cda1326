package com.evrovan.teemo.translatepen.business.login;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.evrovan.appcontainer.R;
import com.evrovan.appcontainer.business.view.BindPhoneActivity;
import com.evrovan.appcontainer.business.view.EntranceActivity;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.bean.PassportLoginData;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity;
import com.evrovan.teemo.translatepen.manager.UserManager;
import com.evrovan.teemo.translatepen.room.User;
import com.google.gson.JsonObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** An account signed in without a phone is sent to the bind screen at start; it binds a phone with an SMS code
 *  (a wrong code refused), and the next start opens Home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindPhoneTest {
    /**
     * The valid number; the first test derives an invalid one from it by changing its first digit.
     */
    private static final String PHONE = "13712345678";

    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /** The launcher screen, run until it starts the next screen. */
    private static Intent start() throws Exception {
        Shadows.shadowOf(Ui.app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);   // as the user granted them on the first start
        Robolectric.buildActivity(EntranceActivity.class).setup();
        // A one-element array lets the polling lambda hand the intent back.
        Intent[] next = new Intent[1];
        Ui.until(() -> {   // a screen, not the permission request
            // Intents without a component are skipped, and the loop stops at the first one that
            // has one.
            for (Intent i; next[0] == null && (i = Shadows.shadowOf(Ui.app()).getNextStartedActivity()) != null; ) if (i.getComponent() != null) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void startWithoutAPhoneBindsOneThenOpensHome() throws Exception {
        // signed in on an earlier run with a third-party passport account that has no phone and so no union id
        JsonObject account = new JsonObject();
        account.addProperty("userid", "wx-1@stand-in"); account.addProperty("mobile", ""); account.addProperty("uniqname", "wx"); account.addProperty("sgunionid", "");
        StandInServers.backend().passport.put("sgid-wx", account);
        JsonObject trUser = new JsonObject();
        trUser.addProperty("user_id", "wx-1@stand-in"); trUser.addProperty("token", "token-wx"); trUser.addProperty("nickname", "wx");
        StandInServers.backend().trUsers.put("token-wx", trUser);
        // The Room row mirrors the account, with the phone and the last field empty.
        Ui.inBackground(() -> Seed.db().getUserDao().insertUser(new User("wx-1@stand-in", "wx-1@stand-in", "token-wx", "", "wx", "", 0, "", "",
                "sgid-wx", "wx-1@stand-in", "wx", 1, "weixin", 0, 1, "")));
        UserManager.Companion.getInstance().setUserAgreeProtocol();
        // Agreeing to the protocol and saving the login give start() an agreed, signed-in account.
        UserManager.Companion.getInstance().saveLogin("token-wx", "wx-1@stand-in");

        Intent next = start();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
        Seed.draw(bind);
        EditText phone = bind.findViewById(R.id.et_phone_num_edit), code = bind.findViewById(R.id.et_code_edit_text);
        // Both fields must be drawn on screen before they are typed into.
        Seed.shows(phone);
        Seed.shows(code);
        TextView tip = bind.findViewById(R.id.tv_phone_num_tip);
        phone.setText("2" + PHONE.substring(1));   // eleven digits, but no mobile number: the passport answers 10002
        bind.findViewById(R.id.tv_sms_code_btn).performClick();
        // The refusal is seen only through the tip text changing to the send-failure string.
        Ui.until(() -> bind.getString(R.string.bind_code_send_sms_fail).contentEquals(tip.getText()));

        phone.setText(PHONE);
        bind.findViewById(R.id.tv_sms_code_btn).performClick();
        Ui.until(() -> tip.length() == 0 && StandInServers.backend().lastSmsCode(PHONE) != null);   // the page takes back its error once the code is sent
        String sent = StandInServers.backend().lastSmsCode(PHONE);

        // The wrong code always differs from the sent one in its first digit: a sent "912345" gets
        // "000000", and a sent "123456" gets "999999".
        code.setText(sent.startsWith("9") ? "000000" : "999999");
        bind.findViewById(R.id.phone_num_confirm_btn).performClick();
        Ui.until(() -> bind.getString(R.string.bind_phone_fail_code).contentEquals(tip.getText()));
        Seed.draw(bind);
        // The refused code leaves the passport account without a phone.
        assertEquals("", account.get("mobile").getAsString());

        code.setText(sent);
        bind.findViewById(R.id.phone_num_confirm_btn).performClick();
        Ui.until(bind::isFinishing);
        // The right code writes the phone into the passport account and gives it a non-empty union
        // id.
        assertEquals(PHONE, account.get("mobile").getAsString());
        String union = account.get("sgunionid").getAsString();
        assertFalse(union.isEmpty());
        assertEquals(HomeActivity.class.getName(), Shadows.shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        User[] stored = new User[1];
        // Seed.off's checked exception is rethrown as an AssertionError inside the condition;
        // polling goes on until the stored login user carries the new union id.
        Ui.until(() -> { try { stored[0] = Seed.off(() -> Seed.db().getUserDao().getLoginUser()); } catch (Exception e) { throw new AssertionError(e); }
            return stored[0] != null && union.equals(stored[0].getSgunionid()); });

        assertEquals(HomeActivity.class.getName(), start().getComponent().getClassName());   // the next start
    }

    @Test
    public void backSignsOutToLogin() throws Exception {
        // The back press must sign the session out: the saved token becomes empty, and the backend
        // drops token-1.
        Ui.signedIn();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, BindPhoneActivity.Companion.createIntent(Ui.app(), "sgid-1",
                new PassportLoginData("weixin", "sgid-1", "u1", "n", "union-1", ""))).setup().get();
        Seed.draw(bind);
        // Back does not return to a previous page here; the page finishes into Login.
        bind.onBackPressed();
        Ui.until(bind::isFinishing);
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", UserManager.Companion.getInstance().getToken());
        assertFalse(StandInServers.backend().trUsers.containsKey("token-1"));
    }
}
