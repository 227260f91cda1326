/*
 * Drives a transcription order through the confirm, pay, card-chooser and detail screens, seeding
 * and checking the StandInServers backend maps: records, objects, orders and users. confirmedOrder
 * seeds record rec-1 with 600 s of audio, opens OrderConfirmActivity, and returns the
 * OrderPayActivity it starts once the order waits for payment. The first test pays with Card B
 * alone and expects only that card to lose 600 s. The second has no card, lets the pay window pass
 * on the shadow clock, and opens the order detail both from the pay page and through the orders
 * page's bridge.
 */
package com.evrovan.teemo.translatepen.business.pay;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.manager.RecordManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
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

/** A transcription order of an uploaded record is confirmed, then paid on the pay page with the duration card
 *  the user chooses: that card's time is deducted, the order completes and its record is transcribed; an order opens from
 *  the orders page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTest {
    /**
     * Runs once before any test, so the backend maps exist before they are seeded.
     */
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /** 16 kHz 16-bit PCM: 1 s silence, 1.5 s of a 300 Hz tone, 1 s silence (the uploaded audio of the record). */
    private static byte[] speech() {
        // 112000 bytes hold 56000 two-byte samples, which is 3.5 s at 16 kHz; bytes that are never
        // set stay zero, giving the silence.
        byte[] b = new byte[16000 * 7];
        // Samples 16000 to 39999 carry the tone: 24000 samples, or 1.5 s, starting after 1 s.
        for (int i = 16000; i < 40000; i++) {
            // Peak amplitude is 8000, well inside a short's range of 32767.
            short v = (short) (8000 * Math.sin(i * 2 * Math.PI * 300 / 16000));
            // Little-endian: the low byte goes first, and the shift by 8 supplies the high byte
            // with its sign.
            b[2 * i] = (byte) v; b[2 * i + 1] = (byte) (v >> 8);
        }
        return b;
    }

    /** The order of the uploaded record rec-1 (600 s), confirmed on the confirm screen: the pay page it opens. */
    private static Activity confirmedOrder(JsonObject rec) throws Exception {
        // Payment is set up before the confirm screen is built.
        RecordManager.Companion.getInstance().initPayment();
        // audio_duration of 600.000s is shown on the confirm screen as 00:10:00. _owner ties the
        // record to sgid-1, and _key names the audio object stored on the next lines.
        for (String[] kv : new String[][]{{"record_id", "rec-1"}, {"title", "Talk"}, {"decode_state", "RDS_DECODED"}, {"audio_duration", "600.000s"}, {"_owner", "sgid-1"}, {"_key", "in/rec-1"}})
            rec.addProperty(kv[0], kv[1]);
        rec.add("_versions", new com.google.gson.JsonArray());
        // The backend keeps this very object, so the caller later sees fields the backend writes
        // into it, such as transfer_order_id and transfer_state.
        StandInServers.backend().records.put("rec-1", rec);
        StandInServers.backend().objects.put("in/rec-1", speech());
        ArrayList<SimpleRecord> items = new ArrayList<>();
        // A single record, rec-1, with LanguageManager's default language and field.
        items.add(new SimpleRecord(1L, "rec-1", "Talk", 600000L, true, LanguageManager.INSTANCE.getDefaultLanguage(), LanguageManager.INSTANCE.getDefaultField()));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class).putParcelableArrayListExtra("intent_key_items", items);
        Activity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, in).setup().get();
        Seed.idle(300, null);
        Seed.draw(confirm);
        // The 600 s record totals 00:10:00 on the confirm screen.
        assertTrue(((TextView) confirm.findViewById(R.id.total_length_text)).getText().toString().contains("00:10:00"));
        confirm.findViewById(R.id.create_order_btn).performClick();
        // Order creation is asynchronous, so this waits until the confirm screen has started the
        // pay page.
        Seed.idle(5000, () -> Shadows.shadowOf(confirm).peekNextStartedActivity() != null);
        // The order, found by the id the backend wrote into rec, is waiting for payment.
        assertEquals("TOS_WAIT_PAY", StandInServers.backend().orders.get(rec.get("transfer_order_id").getAsString()).get("status").getAsString());
        Intent next = Shadows.shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OrderPayActivity.class, next).setup().get();
    }

    @Test
    public void orderIsPaidWithTheChosenCardAndTranscribed() throws Exception {
        Shop.signIn();
        // Card A holds 300 s and Card B 3600 s, both valid until 2099; JsonParser reads leniently,
        // so bare keys and values need no quotes.
        StandInServers.backend().setAssets("sgid-1", new JsonParser().parse("["
                + "{asset_id:c1,name:'Card A',goods_id:g1,goods_type:GT_TRANSFERCARD,value_duration:'300s',value_int:0,max_value_duration:'300s',max_value_int:0,"
                + "expire_from:'2020-01-01T00:00:00Z',expire_to:'2099-01-01T00:00:00Z',create_time:'2020-01-01T00:00:00Z',source_type:AST_BUY,source_info:'',transfer_speed:'',can_boost:false},"
                + "{asset_id:c2,name:'Card B',goods_id:g1,goods_type:GT_TRANSFERCARD,value_duration:'3600s',value_int:0,max_value_duration:'3600s',max_value_int:0,"
                + "expire_from:'2020-01-01T00:00:00Z',expire_to:'2099-01-01T00:00:00Z',create_time:'2020-01-01T00:00:00Z',source_type:AST_BUY,source_info:'',transfer_speed:'',can_boost:false}]").getAsJsonArray());
        JsonObject rec = new JsonObject();
        Activity pay = confirmedOrder(rec);
        // A live reference, so later status changes made by the backend show in it.
        JsonObject order = StandInServers.backend().orders.get(rec.get("transfer_order_id").getAsString());
        TextView cardName = pay.findViewById(R.id.card_name);
        // Waits until the card label reads multi_cards_format with %1$d replaced by 2, meaning
        // both cards start out chosen.
        Seed.idle(5000, () -> pay.getString(R.string.multi_cards_format).replace("%1$d", "2").equals(cardName.getText().toString()));
        Seed.draw(pay);
        assertFalse("the pay page stays open while the order waits", pay.isFinishing());
        // The amount due is the record's 600 s, shown as 00:10:00.
        assertEquals("00:10:00", ((TextView) pay.findViewById(R.id.need_to_pay_length)).getText().toString());
        Seed.shows(cardName);
        cardName.performClick();   // the user chooses the card: only Card B
        // Tapping the card name opens ChooseDurationCardActivity for a result.
        ShadowActivity.IntentForResult choose = Shadows.shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(ChooseDurationCardActivity.class.getName(), choose.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(ChooseDurationCardActivity.class, choose.intent).setup().get();
        RecyclerView cards = chooser.findViewById(R.id.card_list);
        Seed.idle(300, null);
        Seed.draw(chooser);
        assertEquals("Card A", ((TextView) cards.getChildAt(0).findViewById(R.id.card_desc_text)).getText().toString());
        // Tapping Card A unticks it, leaving Card B, whose 3600 s alone covers the 600 s due, so
        // the chooser reports choose_result_enough.
        cards.getChildAt(0).performClick();
        Seed.idle(300, null);
        assertEquals(chooser.getString(R.string.choose_result_enough), ((TextView) chooser.findViewById(R.id.choose_result_text)).getText().toString());
        chooser.findViewById(R.id.confirm_btn).performClick();
        assertTrue(chooser.isFinishing());
        // Hands the chooser's result back by hand under its intent; the label then names the one
        // remaining card.
        Shadows.shadowOf(pay).receiveResult(choose.intent, Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultIntent());
        Seed.idle(300, null);
        assertEquals("Card B", cardName.getText().toString());

        pay.findViewById(R.id.confirm_pay_btn).performClick();
        // Payment and transcription finish asynchronously on the backend, which is polled until
        // the order completes.
        Seed.idle(5000, () -> "TOS_TRANSFER_COMPLETE".equals(order.get("status").getAsString()));
        assertEquals("TOS_TRANSFER_COMPLETE", order.get("status").getAsString());
        // Card A keeps its 300 s and Card B pays the whole order: 3600 − 600 = 3000 s.
        assertEquals("300s", StandInServers.backend().users.get("sgid-1").getAsJsonArray("assets").get(0).getAsJsonObject().get("value_duration").getAsString());
        assertEquals("3000s", StandInServers.backend().users.get("sgid-1").getAsJsonArray("assets").get(1).getAsJsonObject().get("value_duration").getAsString());
        // The record's transcription has finished.
        assertEquals("RTS_TRANSFER_FINISHED", rec.get("transfer_state").getAsString());
    }

    @Test
    public void unpaidOrderWhosePayWindowEndsOpensItsDetail() throws Exception {
        Shop.signIn();   // no duration card
        JsonObject rec = new JsonObject();
        Activity pay = confirmedOrder(rec);
        // With no card, the pay page shows its error text.
        Seed.idle(2000, () -> pay.findViewById(R.id.error_text).getVisibility() == android.view.View.VISIBLE);
        Seed.draw(pay);
        assertEquals(pay.getString(R.string.no_valid_card), ((TextView) pay.findViewById(R.id.card_name)).getText().toString());
        // Paying is disabled without a valid card.
        assertFalse(pay.findViewById(R.id.confirm_pay_btn).isEnabled());
        assertFalse(pay.isFinishing());
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(31));   // the order's half hour to pay runs out
        // Polls until the pay page closes, as it opens the order detail when it does.
        Seed.idle(3000, pay::isFinishing);
        assertTrue(pay.isFinishing());
        Intent detail = Shadows.shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        RecyclerView records = page.findViewById(R.id.record_list);
        // The detail lists the order's single record.
        Seed.idle(1000, () -> records.getChildCount() == 1);
        Seed.draw(page);
        Seed.shows(records);
        assertEquals(1, records.getChildCount());
        // Nothing was paid: the record is still unstarted and the order still waits for payment.
        assertEquals("RTS_UNSTART", rec.get("transfer_state").getAsString());
        assertEquals("TOS_WAIT_PAY", StandInServers.backend().orders.get(rec.get("transfer_order_id").getAsString()).get("status").getAsString());

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();   // the order again, from Me's orders page
        home.findViewById(R.id.cl_bottom_my_tab_std).performClick();
        Seed.draw(home);
        Seed.shows(home.findViewById(R.id.trans_order_btn));
        // This button opens the orders web page in ActionHandledBrowserActivity.
        home.findViewById(R.id.trans_order_btn).performClick();
        Seed.idle(3000, () -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        Activity orders = Robolectric.buildActivity(ActionHandledBrowserActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        Seed.draw(orders);
        // The web view is the first child of llBody, and its sgBridge interface is taken from the
        // shadow.
        Object bridge = Shadows.shadowOf((WebView) ((ViewGroup) orders.findViewById(R.id.llBody)).getChildAt(0)).getJavascriptInterface("sgBridge");
        java.lang.reflect.Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        // forwardTransOrderDetail carries the order id, read from rec, in params.
        post.invoke(bridge, "{\"action\":\"forwardTransOrderDetail\",\"callback\":\"onOrder\",\"params\":\"" + rec.get("transfer_order_id").getAsString() + "\"}");
        Seed.idle(3000, () -> Shadows.shadowOf(orders).peekNextStartedActivity() != null);
        Activity opened = Robolectric.buildActivity(OrderDetailActivity.class, Shadows.shadowOf(orders).getNextStartedActivity()).setup().get();
        RecyclerView shown = opened.findViewById(R.id.record_list);
        Seed.idle(1000, () -> shown.getChildCount() == 1);
        Seed.draw(opened);
        // The order opened from the web page shows the same single record.
        assertEquals(1, shown.getChildCount());
    }
}
