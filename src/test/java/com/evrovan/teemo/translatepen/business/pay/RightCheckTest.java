package com.evrovan.teemo.translatepen.business.pay;

import static org.junit.Assert.*;

import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.chat.view.ChatActivity;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.manager.RecordManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 29: a new chat checks the user's rights: with none a free trial is offered; with a lapsed trial the end is told and the chat held back. */
@RunWith(RobolectricTestRunner.class)
public class RightCheckTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    private static DialogFragment rightsDialog(ChatActivity chat) throws Exception {
        Seed.idle(5000, () -> chat.getSupportFragmentManager().findFragmentByTag("fragment_tag_right_check_dialog_fragment") != null);
        return (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("fragment_tag_right_check_dialog_fragment");
    }

    @Test
    public void trialOfferedThenExpiredTrialToldAndChatHeldBack() throws Exception {
        Shop.signIn();
        RecordManager.Companion.getInstance().initPayment();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ChatActivity.Companion.createDefaultIntent(RuntimeEnvironment.getApplication())).setup().get();
        DialogFragment offer = rightsDialog(chat);
        assertEquals(chat.getString(R.string.seven_days_free), ((TextView) offer.getView().findViewById(R.id.title)).getText().toString());

        JsonObject trial = new JsonObject();   // the week's trial the server gave, now over
        trial.addProperty("goods_type", "GT_SESS_RIGTHTS");
        trial.addProperty("source_type", "AST_TRIAL");
        trial.addProperty("expire_from", "2020-01-01T00:00:00Z");
        trial.addProperty("expire_to", "2020-01-08T00:00:00Z");
        JsonArray assets = new JsonArray();
        assets.add(trial);
        StandInServers.backend().setAssets("sgid-1", assets);
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, ChatActivity.Companion.createDefaultIntent(RuntimeEnvironment.getApplication())).setup().get();
        DialogFragment told = rightsDialog(again);
        assertEquals(again.getString(R.string.free_trial_end), ((TextView) told.getView().findViewById(R.id.title)).getText().toString());
        told.getView().findViewById(R.id.negative_btn).performClick();
        assertTrue(again.isFinishing());
    }
}
