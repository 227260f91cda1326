/*
 * Seeds a signed-in user with two sessions, changes only the second one's type to Memo in the
 * database, and checks that MemoListActivity lists exactly that one and hides its empty view.
 */
package com.evrovan.teemo.translatepen.business.memo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.memo.view.MemoListActivity;
import com.evrovan.teemo.translatepen.room.Session;
import com.evrovan.teemo.translatepen.room.SessionType;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The memo list shows the user's memos and no other sessions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoListTest {
    /**
     * Runs once before the test, so the backend is up before the user is signed in.
     */
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void listsOnlyMemos() throws Exception {
        Seed.signIn();
        // A session left at its default type, which must not appear in the list.
        Seed.session(1700000001, "Lecture", "history of bridges");
        Session memo = Seed.session(1700000002, "Shopping memo", "milk and bread");
        memo.setType(SessionType.Memo);
        // The new type counts only once it is written back with updateSession, since the list
        // reads the database.
        Seed.off(() -> { Seed.db().getSessionDao().updateSession(memo); return null; });
        Activity memos = Robolectric.buildActivity(MemoListActivity.class).setup().get();
        RecyclerView list = memos.findViewById(R.id.rv_home_sessions);
        Seed.idle(5000, () -> list.getChildCount() > 0);
        Seed.draw(memos);
        Seed.shows(list.getChildAt(0).findViewById(R.id.tv_home_item_title));
        // The adapter count, not the laid-out children, proves the other session was left out.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Shopping memo", ((TextView) list.getChildAt(0).findViewById(R.id.tv_home_item_title)).getText().toString());
        // With one memo listed, the empty view is hidden.
        assertEquals(View.GONE, memos.findViewById(R.id.cl_empty).getVisibility());
    }
}
