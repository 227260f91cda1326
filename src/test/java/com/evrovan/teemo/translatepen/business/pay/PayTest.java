/*
 * Drives the membership checkout page against the StandInServers backend. It opens PayActivity for
 * a 30-day VIP product and pays through the first channel, whose app is absent; the page must stay
 * open and show a toast. It then picks the second channel and pays again. The backend's orders
 * stay waiting for payment, so the page finishes cancelled, toasts pay_error and starts
 * PayResultActivity, which is built from that intent and must show pay_fail_1.
 */
package com.evrovan.teemo.translatepen.business.pay;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.manager.RecordManager;
import com.google.gson.JsonObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Buying a membership: WeChat (not installed) keeps the user on the cashier; through Alipay the billing stand-in leaves the order unpaid, so the app shows its pay-failed result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest {
    /**
     * Runs once for the class. StandInServers.start() is called again inside Shop.signIn, which
     * uses its returned value as the base URL.
     */
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void unpaidAlipayOrderEndsInThePayFailedResult() throws Exception {
        Shop.signIn();
        RecordManager.Companion.getInstance().initPayment();
        // The last argument's duration is 2592000 s, which is 30 days of 86400 s each; the page
        // must show it as 30.
        Product vip = new Product("vip-30", "Month VIP", "PT_VIP", 30.0, 40.0, null, new Product.Vip("2592000s"));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("intent_key_product", vip);
        Activity pay = Robolectric.buildActivity(PayActivity.class, in).setup().get();
        // Non-digits are stripped, so only the number of days is compared, whatever words surround
        // it.
        assertEquals("30", ((TextView) pay.findViewById(R.id.membership_duration)).getText().toString().replaceAll("\\D", ""));
        RecyclerView tools = pay.findViewById(R.id.pay_tool_list);
        Seed.idle(300, null);
        Seed.draw(pay);
        Seed.shows(tools);
        pay.findViewById(R.id.positive_btn).performClick();   // WeChat, the first channel: not installed here, the user stays
        // Waits for the not-installed toast; the assertion after it fails if the wait ran out
        // first.
        Seed.idle(8000, () -> pay.getString(R.string.wechat_not_installed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(pay.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        // Relies on the channel order in the list: the child at index 1 is the second channel.
        tools.getChildAt(1).performClick();   // Alipay
        pay.findViewById(R.id.positive_btn).performClick();
        Seed.idle(8000, pay::isFinishing);

        // Each pay click left one order, so two exist, and neither was marked paid.
        assertEquals(2, StandInServers.backend().orders.size());
        for (JsonObject order : StandInServers.backend().orders.values()) assertEquals("OS_WAIT_PAY", order.get("order_status").getAsString());
        assertTrue(StandInServers.backend().orders.values().stream().anyMatch(o -> o.get("pay_channel").getAsString().equals("ALIPAY")));
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(pay).getResultCode());
        assertEquals(pay.getString(R.string.pay_error), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity hands over the intent the page started as it finished; that
        // intent is then built as a real activity to check what it shows.
        Intent result = Shadows.shadowOf(pay).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        Seed.draw(shown);
        assertEquals(pay.getString(R.string.pay_fail_1), ((TextView) shown.findViewById(R.id.main_text)).getText().toString());
    }
}
