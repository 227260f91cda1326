package com.evrovan.teemo.translatepen.business.pay;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.manager.RecordManager;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 28: a transcription order of an uploaded record is confirmed; with no duration card held, the pay page refuses to confirm it. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void confirmedRecordsMakeAnOrderThatWaitsForCards() throws Exception {
        Shop.signIn();
        RecordManager.Companion.getInstance().initPayment();
        JsonObject rec = new JsonObject();
        for (String[] kv : new String[][]{{"record_id", "rec-1"}, {"title", "Talk"}, {"decode_state", "RDS_DECODED"}, {"audio_duration", "600.000s"}, {"_owner", "sgid-1"}, {"_key", "in/none"}})
            rec.addProperty(kv[0], kv[1]);
        StandInServers.backend().records.put("rec-1", rec);

        ArrayList<SimpleRecord> items = new ArrayList<>();
        items.add(new SimpleRecord(1L, "rec-1", "Talk", 600000L, true, LanguageManager.INSTANCE.getDefaultLanguage(), LanguageManager.INSTANCE.getDefaultField()));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class).putParcelableArrayListExtra("intent_key_items", items);
        Activity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, in).setup().get();
        Seed.idle(300, null);
        assertTrue(((TextView) confirm.findViewById(R.id.total_length_text)).getText().toString().contains("00:10:00"));
        confirm.findViewById(R.id.create_order_btn).performClick();
        Seed.idle(5000, () -> Shadows.shadowOf(confirm).peekNextStartedActivity() != null);

        JsonObject order = StandInServers.backend().orders.values().iterator().next();
        assertEquals("TOS_WAIT_PAY", order.get("status").getAsString());
        assertEquals(LanguageManager.INSTANCE.getDefaultLanguage().getCode(), rec.get("transfer_language").getAsString());
        Intent next = Shadows.shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());

        Activity pay = Robolectric.buildActivity(OrderPayActivity.class, next).setup().get();
        Seed.idle(5000, () -> pay.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        assertEquals("00:10:00", ((TextView) pay.findViewById(R.id.need_to_pay_length)).getText().toString());
        assertEquals(pay.getString(R.string.no_valid_card), ((TextView) pay.findViewById(R.id.card_name)).getText().toString());
        assertFalse(pay.findViewById(R.id.confirm_pay_btn).isEnabled());
        assertEquals("RTS_UNSTART", rec.get("transfer_state").getAsString());
    }
}
