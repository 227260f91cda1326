/*
 * Checks place search. Two places are added to the backend's place list, the search screen is
 * opened, and "Library" is typed. The screen then lists two rows. Picking the second row and
 * finishing returns that place's name and address in the result intent's POI_SEARCH and
 * POI_ADDRESS extras.
 */
package com.evrovan.teemo.translatepen.business.tag;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.shorthand.view.PoiSearchActivity;
import com.google.gson.JsonParser;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A typed place name is searched on the server and the picked place goes back to the session screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void searchedPlaceIsPicked() throws Exception {
        Seed.signIn();
        // Gson's parser accepts these lenient single-quoted objects; each becomes one place entry
        // the search can return.
        for (String p : new String[]{"{name:'City Library',address:'1 Book St',longitude:116.3,latitude:39.9}", "{name:'North Station',address:'9 Rail Rd',longitude:116.4,latitude:40.0}"})
            StandInServers.backend().places.add(new JsonParser().parse(p).getAsJsonObject());
        Activity poi = Robolectric.buildActivity(PoiSearchActivity.class, PoiSearchActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        RecyclerView list = poi.findViewById(R.id.rv_poisearch);
        Seed.draw(poi);
        // Taps the entry row first, as a user would, before text is put into the search field.
        poi.findViewById(R.id.cl_poisearch_entry).performClick();
        ((EditText) poi.findViewById(R.id.et_poisearch)).setText("Library");
        // Polls up to 5 s until the list has laid out two rows.
        Seed.idle(5000, () -> list.getChildCount() == 2);
        Seed.draw(poi);
        // The second row must be visible on screen before it is clicked.
        Seed.shows(list.getChildAt(1).findViewById(R.id.tv_poisearch_poi));
        assertEquals(2, list.getAdapter().getItemCount());
        // The second row is expected to return "City Library", the first place added to the
        // backend.
        list.getChildAt(1).findViewById(R.id.cl_poisearch_item).performClick();
        poi.findViewById(R.id.tv_poisearch_finish).performClick();
        assertTrue(poi.isFinishing());
        // Finishing with RESULT_OK and the two extras is how the calling screen receives the pick.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(poi).getResultCode());
        assertEquals("City Library", Shadows.shadowOf(poi).getResultIntent().getStringExtra("POI_SEARCH"));
        assertEquals("1 Book St", Shadows.shadowOf(poi).getResultIntent().getStringExtra("POI_ADDRESS"));
    }
}
