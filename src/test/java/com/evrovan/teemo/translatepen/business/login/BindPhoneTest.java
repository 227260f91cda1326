package com.evrovan.teemo.translatepen.business.login;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;
import com.evrovan.appcontainer.R;
import com.evrovan.appcontainer.business.view.BindPhoneActivity;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.bean.PassportLoginData;
import com.evrovan.teemo.translatepen.business.home.view.DeviceSelectActivity;
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity;
import com.evrovan.teemo.translatepen.manager.UserManager;
import com.google.gson.JsonObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 5: an account signed in without a phone binds one with an SMS code, then is signed in; a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
    private static final String PHONE = "13712345678";

    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void smsCodeBindsThePhoneAndSignsIn() throws Exception {
        JsonObject account = new JsonObject();   // a third-party passport account, no phone yet
        account.addProperty("userid", "wx-1@stand-in"); account.addProperty("mobile", ""); account.addProperty("uniqname", "wx"); account.addProperty("sgunionid", "union-wx");
        StandInServers.backend().passport.put("sgid-wx", account);
        PassportLoginData data = new PassportLoginData("weixin", "sgid-wx", "wx-1@stand-in", "wx", "union-wx", "");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, BindPhoneActivity.Companion.createIntent(Ui.app(), "sgid-wx", data)).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone_num_edit)).setText(PHONE);
        bind.findViewById(R.id.tv_sms_code_btn).performClick();
        Ui.until(() -> StandInServers.backend().lastSmsCode(PHONE) != null);
        String sent = StandInServers.backend().lastSmsCode(PHONE);

        ((EditText) bind.findViewById(R.id.et_code_edit_text)).setText(sent.startsWith("9") ? "000000" : "999999");
        bind.findViewById(R.id.phone_num_confirm_btn).performClick();
        TextView tip = bind.findViewById(R.id.tv_phone_num_tip);
        Ui.until(() -> bind.getString(R.string.bind_phone_fail_code).contentEquals(tip.getText()));
        assertEquals("", account.get("mobile").getAsString());

        ((EditText) bind.findViewById(R.id.et_code_edit_text)).setText(sent);
        bind.findViewById(R.id.phone_num_confirm_btn).performClick();
        Ui.until(bind::isFinishing);
        assertEquals(PHONE, account.get("mobile").getAsString());
        assertEquals(DeviceSelectActivity.class.getName(), Shadows.shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertEquals("wx-1@stand-in", UserManager.Companion.getInstance().getUserId());
    }

    @Test
    public void backSignsOutToLogin() throws Exception {
        Ui.signedIn();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, BindPhoneActivity.Companion.createIntent(Ui.app(), "sgid-1",
                new PassportLoginData("weixin", "sgid-1", "u1", "n", "union-1", ""))).setup().get();
        bind.onBackPressed();
        Ui.until(bind::isFinishing);
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", UserManager.Companion.getInstance().getToken());
        assertFalse(StandInServers.backend().trUsers.containsKey("token-1"));
    }
}
