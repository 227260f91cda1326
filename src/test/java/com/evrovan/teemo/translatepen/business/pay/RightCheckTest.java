/*
 * Exercises the rights check that ChatActivity runs on opening, against the StandInServers backend
 * for the passport session sgid-1. Two chats opened before any trial both get the seven-day offer.
 * Accepting in the first adds one AST_TRIAL asset spanning seven days; accepting in the second
 * still shows the trial tip but adds nothing. The trial object is then moved into the past inside
 * the backend's own data, so a third chat gets the trial-end dialog and closes when it is
 * dismissed.
 */
package com.evrovan.teemo.translatepen.business.pay;

import static org.junit.Assert.*;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.chat.view.ChatActivity;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.manager.RecordManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A new chat checks the user's rights: with none a free week is offered and granted once (a second request
 *  is refused and the first trial stands); when the trial is over, its end is told and the chat held back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RightCheckTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /**
     * setup() takes the activity through create, start and resume, and the rights check then
     * starts on its own.
     */
    private static ChatActivity chat() {
        return Robolectric.buildActivity(ChatActivity.class, ChatActivity.Companion.createDefaultIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    /**
     * Waits for the dialog fragment by its tag, then fetches and draws it so its views can be read
     * and clicked.
     */
    private static DialogFragment rightsDialog(ChatActivity chat) throws Exception {
        Seed.idle(5000, () -> chat.getSupportFragmentManager().findFragmentByTag("fragment_tag_right_check_dialog_fragment") != null);
        DialogFragment d = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("fragment_tag_right_check_dialog_fragment");
        Seed.draw(chat);
        return d;
    }

    /**
     * Collects the AST_TRIAL entries from the user's assets on each call, so counts reflect the
     * backend's current state. The entries are the backend's own objects, because JsonArray.add
     * stores the element itself.
     */
    private static JsonArray trials() {
        JsonArray t = new JsonArray();
        for (JsonElement a : StandInServers.backend().users.get("sgid-1").getAsJsonArray("assets"))
            if (a.getAsJsonObject().get("source_type").getAsString().equals("AST_TRIAL")) t.add(a);
        return t;
    }

    @Test
    public void trialGrantedOnceThenItsEndToldAndChatHeldBack() throws Exception {
        Shop.signIn();
        RecordManager.Companion.getInstance().initPayment();
        // Both are opened before either offer is accepted, so each shows the free-week offer.
        ChatActivity first = chat(), second = chat();   // two chats opened before any trial
        DialogFragment offer = rightsDialog(first), offer2 = rightsDialog(second);
        assertEquals(first.getString(R.string.seven_days_free), ((TextView) offer.getView().findViewById(R.id.title)).getText().toString());
        offer.getView().findViewById(R.id.small_positive_btn).performClick();
        View tip = first.findViewById(R.id.free_trial_tip);
        Seed.idle(5000, () -> tip.getVisibility() == View.VISIBLE);
        Seed.draw(first);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(1, trials().size());
        JsonObject trial = trials().get(0).getAsJsonObject();
        assertEquals("GT_SESS_RIGTHTS", trial.get("goods_type").getAsString());
        // The granted span between expire_from and expire_to must be 7 × 86400000 = 604800000 ms.
        assertEquals(7 * 86400000L, java.time.Instant.parse(trial.get("expire_to").getAsString()).toEpochMilli()
                - java.time.Instant.parse(trial.get("expire_from").getAsString()).toEpochMilli());

        offer2.getView().findViewById(R.id.small_positive_btn).performClick();   // refused: the week already granted stands
        View tip2 = second.findViewById(R.id.free_trial_tip);
        Seed.idle(5000, () -> tip2.getVisibility() == View.VISIBLE);
        // The second chat still shows the tip, since the existing trial covers it.
        assertEquals(View.VISIBLE, tip2.getVisibility());
        assertEquals(1, trials().size());

        // Editing trial changes the stored asset, so the next check reads a week that lies in the
        // past.
        trial.addProperty("expire_from", "2020-01-01T00:00:00Z");   // the week is over
        trial.addProperty("expire_to", "2020-01-08T00:00:00Z");
        ChatActivity again = chat();
        DialogFragment told = rightsDialog(again);
        assertEquals(again.getString(R.string.free_trial_end), ((TextView) told.getView().findViewById(R.id.title)).getText().toString());
        // Declining the trial-end dialog closes the chat.
        told.getView().findViewById(R.id.negative_btn).performClick();
        assertTrue(again.isFinishing());
    }
}
