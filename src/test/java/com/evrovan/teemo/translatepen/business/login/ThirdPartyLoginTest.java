/*
 * Checks that the WeChat, QQ and Weibo buttons of LoginActivity each show a "not available" toast,
 * and that a HUAWEI login through the passport SDK fails with code 1. After all of them the user
 * stays on Login with no user id and no activity started. WXEntryActivity also finishes while it
 * is being set up.
 */
package com.evrovan.teemo.translatepen.business.login;

import static org.junit.Assert.*;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity;
import com.evrovan.teemo.translatepen.manager.UserManager;
import com.evrovan.translatorpen.wxapi.WXEntryActivity;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The provider buttons of the sign-in screen; here no provider SDK signs in, so each is refused. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * Runs once before the test, so the backend is up before LoginActivity is built.
     */
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void eachProviderRefusesAndTheUserStaysOnLogin() throws Exception {
        Ui.app();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Buttons and names are paired by index, so tv_other is checked as the WeChat button.
        int[] buttons = {R.id.tv_other, R.id.tv_login_qq, R.id.tv_login_weibo};
        String[] names = {"WECHAT", "QQ", "WEIBO"};
        for (int i = 0; i < buttons.length; i++) {
            login.findViewById(buttons[i]).performClick();
            // The condition is true on the first check, so Ui.until returns without pumping the
            // looper, and the toast must already be up right after the click.
            Ui.until(() -> true);
            assertEquals(names[i] + " sign-in is not available", ShadowToast.getTextOfLatestToast());
        }
        String[] huawei = new String[1];
        // HUAWEI is driven through LoginManagerFactory directly, and the listener writes its
        // outcome into the one-slot array checked below.
        LoginManagerFactory.getInstance(login).createLoginManager(login, LoginManagerFactory.userEntity, LoginManagerFactory.ProviderType.HUAWEI)
                .login(login, null, new IResponseUIListener() {
                    @Override public void onSuccess(JSONObject result) { huawei[0] = "signed in"; }
                    @Override public void onFail(int code, String msg) { huawei[0] = "refused " + code; }
                }, true);
        // Read straight after login returns, so the failure callback must have run before it
        // returned.
        assertEquals("refused 1", huawei[0]);
        assertFalse(login.isFinishing());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals("", UserManager.Companion.getInstance().getUserId());
        // WXEntryActivity must finish during setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
