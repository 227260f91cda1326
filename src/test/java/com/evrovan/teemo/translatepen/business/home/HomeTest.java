package com.evrovan.teemo.translatepen.business.home;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.evrovan.teemo.translatepen.room.SyncStatus;
import android.app.Activity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: Home lists the signed-in user's sessions; rename and delete from a row; the "Me" page shows the user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void listsRenamesAndDeletesSessions() throws Exception {
        Seed.signIn();
        Seed.session(1700000001, "Meeting A", "first words");
        Seed.session(1700000002, "Meeting B", "second words");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_home_sessions);
        Seed.idle(5000, () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        Seed.draw(home);
        Seed.shows(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Meeting B", ((TextView) list.getChildAt(0).findViewById(R.id.tv_home_item_title)).getText().toString());

        for (String title : new String[]{"  ", "Budget talk"}) {  // a blank title is ignored
            list.getChildAt(0).findViewById(R.id.ll_home_item_edittitle).performClick();
            MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) rename.getCustomView()).setText(title);
            rename.getActionButton(DialogAction.POSITIVE).performClick();
            Seed.idle(300, null);
            assertEquals(title.trim().isEmpty() ? "Meeting B" : "Budget talk", ((TextView) list.getChildAt(0).findViewById(R.id.tv_home_item_title)).getText().toString());
        }
        Seed.idle(3000, () -> "Budget talk".equals(Seed.off(() -> Seed.db().getSessionDao().getSessionByRId("u1", 1700000002)).getTitle()));
        assertEquals("Budget talk", Seed.off(() -> Seed.db().getSessionDao().getSessionByRId("u1", 1700000002)).getTitle());

        list.getChildAt(1).findViewById(R.id.ll_home_item_del).performClick();
        Seed.idle(500, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_home_delete_app).performClick();
        Seed.idle(5000, () -> list.getAdapter().getItemCount() == 1);
        assertEquals(SyncStatus.Remove, Seed.off(() -> Seed.db().getSessionDao().getSessionByRId("u1", 1700000001)).getSyncStatus());
        assertEquals(1, list.getAdapter().getItemCount());

        home.findViewById(R.id.cl_bottom_my_tab_std).performClick();  // the "Me" page shows the backend's user
        TextView name = home.findViewById(R.id.tv_user_name);
        Seed.idle(5000, () -> "Ada".equals(name.getText().toString()));
        Seed.draw(home);
        Seed.shows(name);
        int[] at = new int[2];
        name.getLocationInWindow(at);  // the pager has turned to the "Me" page: its views are within the screen's width
        assertTrue(at[0] >= 0 && at[0] < home.getWindow().getDecorView().getWidth());
        assertEquals("Ada", name.getText().toString());
    }
}
