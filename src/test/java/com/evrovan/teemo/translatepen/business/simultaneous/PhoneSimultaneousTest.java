package com.evrovan.teemo.translatepen.business.simultaneous;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.chat.ChatTest;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.business.shorthand.DetailTest;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordTest;
import com.evrovan.teemo.translatepen.room.SessionType;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Simultaneous interpretation from Home's record menu with the phone's mic: the speech shows as text and its
 *  translation while it goes; stop keeps the session, whose detail shows the text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSimultaneousTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /** A signed-in user who bought the simultaneous right. */
    static void signInWithTheRight() throws Exception {
        Seed.signIn();
        StandInServers.backend().setAssets("sgid-1", new JsonParser().parse("[{asset_id:a1,name:simu,goods_id:g1,goods_type:GT_SIMU_RIGTHTS,"
                + "value_duration:'0s',value_int:0,max_value_duration:'0s',max_value_int:0,expire_from:'2020-01-01T00:00:00Z',expire_to:'2099-01-01T00:00:00Z',"
                + "create_time:'2020-01-01T00:00:00Z',source_type:AST_BUY,source_info:'',transfer_speed:'',can_boost:false}]").getAsJsonArray()); // a bought right
    }

    /** Checks that the text holds just the stretches of speech spoken, each as long as spoken (their times count from
     *  when the recogniser first got audio, which may be a moment after the mic began); answers them. */
    static List<String> stretches(String text, double... seconds) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("\\[speech ([\\d.]+)-([\\d.]+) s]").matcher(text);
        for (int i = 0; m.find(); i++) {
            assertTrue(text, i < seconds.length);
            assertEquals(text, seconds[i], Double.parseDouble(m.group(2)) - Double.parseDouble(m.group(1)), 0.1);
            out.add(m.group());
        }
        assertTrue(text, out.size() == seconds.length && text.equals(String.join("", out)));
        return out;
    }

    @Test
    public void speechIsRecognisedAndTranslatedLive() throws Exception {
        signInWithTheRight();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity simu = PhoneRecordTest.fromRecordMenu(home, "menu_simu");
        assertTrue(simu instanceof SimultaneousActivity);
        ChatTest.idle(1500);
        ChatTest.speakIntoMic(0.5, 2.0, 3.0, 5.5);   // two utterances
        TextView start = simu.findViewById(R.id.simul_start_btn);
        Seed.shows(start);
        start.performClick();
        ChatTest.idle(8000);   // the mic runs at real pace
        Seed.draw(simu);
        TextView source = simu.findViewById(R.id.simul_source_text), foreign = simu.findViewById(R.id.simul_foreign_text);
        Seed.shows(source);
        Seed.shows(foreign);
        String text = source.getText().toString();
        List<String> said = stretches(text, 1.5, 2.5);   // both, whole
        assertTrue(foreign.getText().toString(), foreign.getText().toString().startsWith("[en-US] " + said.get(0)));   // area 0: Chinese into English
        start.performClick();   // stop
        ChatTest.idle(3000);
        assertTrue(Seed.off(() -> Seed.db().getSessionDao().getAllSession("u1")).stream().anyMatch(s -> s.getType() == SessionType.Simultaneous));
        Activity detail = DetailTest.openFromHome();   // the kept session's text, from Home's row
        RecyclerView kept = detail.findViewById(R.id.rv_shorthand_fulltext);
        Seed.idle(5000, () -> DetailTest.texts(kept).contains(said.get(1)));
        Seed.draw(detail);
        assertTrue(DetailTest.texts(kept), DetailTest.texts(kept).contains(said.get(0)) && DetailTest.texts(kept).contains(said.get(1)));
        detail.finish();
        ChatTest.speakIntoMic(0.5, 2.0, 4.0, 5.5);
        start.performClick();   // a new session
        ChatTest.idle(3000);
        simu.findViewById(R.id.simul_switch_language).performClick();   // the other way round from the next utterance on
        ChatTest.idle(4500);
        stretches(source.getText().toString(), 1.5, 1.5);   // both, and nothing of the earlier session
    }
}
