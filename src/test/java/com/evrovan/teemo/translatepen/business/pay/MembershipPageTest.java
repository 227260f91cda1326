/*
 * Signs in with Shop.signIn, launches ActionHandledBrowserActivity for the recharge page from a
 * bare activity, and reads the private webView field's shadow to check the loaded URL and get the
 * sgBridge JavaScript interface. Messages are then posted to the bridge by reflection.
 * forwardCashier must start PayActivity with the product named in its JSON, and the unknown action
 * must start nothing.
 */
package com.evrovan.teemo.translatepen.business.pay;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.manager.RecordManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/** The membership web page opens with the user's session, and its JS bridge opens the native cashier for the product it names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembershipPageTest {
    /**
     * Runs once before the test, so the backend is up before the user is signed in.
     */
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void shopPageBridgeOpensTheCashier() throws Exception {
        Shop.signIn();
        RecordManager.Companion.getInstance().initPayment();
        // A bare Activity to launch from; the browser is started from it asynchronously, hence the
        // wait below.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActionHandledBrowserActivity.Companion.launch(from, "Membership", "/record_app/recharge_vip");
        Seed.idle(3000, () -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent page = Shadows.shadowOf(from).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(ActionHandledBrowserActivity.class, page).setup().get();
        // webView is declared on CommonBrowserActivity, so it is looked up on that class and read
        // by reflection.
        java.lang.reflect.Field view = com.evrovan.teemo.translatepen.business.interests.CommonBrowserActivity.class.getDeclaredField("webView");
        view.setAccessible(true);
        Seed.draw(web);
        Seed.shows(web.findViewById(com.evrovan.teemo.translatepen.R.id.llBody));   // the page's web view fills it
        ShadowWebView shadow = Shadows.shadowOf((WebView) view.get(web));
        // The value StandInServers.start() returns is the base the URL must begin with, followed
        // by the path and a query; the message argument prints the URL on failure.
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith(StandInServers.start() + "/record_app/recharge_vip?"));
        // The user's session id sgid-1 travels in the page URL.
        assertTrue(shadow.getLastLoadedUrl().contains("sgid=sgid-1"));

        Object bridge = shadow.getJavascriptInterface("sgBridge");
        // postMessage is called by reflection, and setAccessible also covers a bridge class that
        // is not public.
        java.lang.reflect.Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        // An action name the bridge does not handle, sent first.
        post.invoke(bridge, "{\"action\":\"noSuchAction\"}");
        // The product is read from the JSON: id vip-30, price 30.0, and a 2592000 s period, which
        // is 30 days.
        post.invoke(bridge, "{\"action\":\"forwardCashier\",\"callback\":\"onCashier\",\"product\":{\"product_id\":\"vip-30\",\"product_name\":\"Month VIP\","
                + "\"product_type\":\"PT_VIP\",\"price\":30.0,\"ori_price\":40.0,\"vip\":{\"period\":\"2592000s\"}}}");
        Seed.idle(500, null);
        Intent cashier = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), cashier.getComponent().getClassName());
        // The product reaches PayActivity as a Parcelable under intent_key_product.
        assertEquals("vip-30", ((Product) cashier.getParcelableExtra("intent_key_product")).getProductId());
        // After PayActivity no other activity was started, so the unknown action started none.
        assertNull(Shadows.shadowOf(web).getNextStartedActivity());
    }
}
