package com.evrovan.teemo.translatepen.business.shorthand;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandDetailActivity;
import com.evrovan.teemo.translatepen.room.Sentence;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 20: a session tapped on Home opens its detail, which shows the recognised sentences as its full text. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    static Sentence sentence(int sessionId, long start, String text) {
        return new Sentence("dev-1", sessionId, 1, start, start + 2000, text, "", "", "u1", 0, 0, 0, "[]", 0,
                "u1-dev-1-" + sessionId + "-1-" + start + "-0", (int) (start / 2000) + 1);
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void detailShowsTheFullText() throws Exception {
        Seed.signIn();
        Seed.session(1700000001, "Weekly meeting", "the budget for next year");
        Seed.off(() -> { Seed.db().getSentenceDao().insertSentences(Arrays.asList(sentence(1700000001, 0, "the budget"), sentence(1700000001, 2000, "for next year"))); return null; });
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();  // a tap on the session's row opens its detail
        Seed.giveRoom(home.findViewById(R.id.fl_content_ral));
        RecyclerView rows = home.findViewById(R.id.rv_home_sessions);
        Seed.idle(5000, () -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.cl_home_item).performClick();
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ShorthandDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(ShorthandDetailActivity.class, open).setup().get();
        Seed.giveRoom(detail.findViewById(R.id.vp_shorthand_detail));
        RecyclerView text = detail.findViewById(R.id.rv_shorthand_fulltext);
        Seed.giveRoom(text);
        Seed.idle(8000, () -> texts(text).contains("for next year"));
        assertEquals("Weekly meeting", ((TextView) detail.findViewById(R.id.header_tv_title)).getText().toString());
        assertTrue(texts(text), texts(text).contains("the budget") && texts(text).contains("for next year"));
    }
}
