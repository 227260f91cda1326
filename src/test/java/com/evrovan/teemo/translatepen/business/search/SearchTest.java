package com.evrovan.teemo.translatepen.business.search;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.search.ui.SearchActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 25: typed words find the sessions that hold them; words nobody said show the empty state. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void typedWordsFindMatchingSessions() throws Exception {
        Seed.signIn();
        Seed.session(1700000001, "Weekly meeting", "the budget for next year");
        Seed.session(1700000002, "Lecture", "history of bridges");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView results = search.findViewById(R.id.search_recycler_view);
        View empty = search.findViewById(R.id.search_empty);
        Seed.idle(3000, null);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("budget");
        Seed.idle(8000, () -> results.getAdapter().getItemCount() > 0);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());

        ((EditText) search.findViewById(R.id.search_edit_text)).setText("volcano");
        Seed.idle(8000, () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
