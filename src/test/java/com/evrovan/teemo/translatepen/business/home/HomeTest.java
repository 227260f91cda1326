/*
 * Runs one user's Home screen through listing, sorting, filtering, renaming, deleting, the "Me"
 * page and the config-driven memo card. Each step relies on the state the one before it left. Two
 * sessions whose ids share a prefix are seeded first, each with an empty audio file, and the list
 * order, database rows and files are checked after each action. pick() opens the title popup and
 * taps a row by position. Once the backend's user configs change, a new HomeActivity is started so
 * the config is read at start.
 */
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
import com.evrovan.teemo.translatepen.room.FrontStatus;
import com.evrovan.teemo.translatepen.room.RecognizeStatus;
import com.evrovan.teemo.translatepen.room.Session;
import com.evrovan.teemo.translatepen.room.SessionType;
import com.evrovan.teemo.translatepen.business.memo.view.MemoListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import com.evrovan.teemo.translatepen.manager.UserManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Home lists the signed-in user's sessions; the title sorts and filters them; rename and delete from a row; the "Me" page shows
 *  the user; the user's configs from the backend turn on the memo card; the record button opens the record menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void listsRenamesAndDeletesSessions() throws Exception {
        Seed.signIn();
        Seed.session(170000000, "Meeting A", "first words");
        Seed.session(1700000002, "Meeting B", "second words");
        java.io.File dir = com.evrovan.teemo.translatepen.util.FileUtils2.INSTANCE.getUserDir("u1");   // A's id begins B's
        java.io.File audioA = new java.io.File(dir, "170000000.mp3"), audioB = new java.io.File(dir, "1700000002.mp3");
        // createNewFile returns false if the file already exists, so both files must be new for
        // the test to start from a known state.
        assertTrue(audioA.createNewFile() && audioB.createNewFile());
        // A gets the later update time, so it leads when sorted by last edit even though its id is
        // smaller.
        Seed.off(() -> { Seed.db().getSessionDao().updateUpdateTime("u1", 170000000, 1800000000000L); return null; });  // A was edited last
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_home_sessions);
        // Both the adapter count and the attached child count must reach 2, because rows are read
        // through getChildAt below.
        Seed.idle(5000, () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        Seed.draw(home);
        Seed.shows(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Meeting A", ((TextView) list.getChildAt(0).findViewById(R.id.tv_home_item_title)).getText().toString());  // by last edit

        TextView title = home.findViewById(R.id.tv_home_title);
        // Popup row 2 stores sort type 1 in UserManager.
        pick(home, title, 2);  // sort by creation time
        assertEquals(1, UserManager.Companion.getInstance().getSortType());
        assertEquals("Meeting B", ((TextView) list.getChildAt(0).findViewById(R.id.tv_home_item_title)).getText().toString());
        pick(home, title, 5);  // transcribed only: none of them
        // No seeded session is transcribed, so this filter empties the list and the title shows
        // the filter's label.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.home_transed_record), title.getText().toString());
        // Row 4 removes the filter but keeps the sort, which is why the rename loop finds Meeting
        // B in row 0.
        pick(home, title, 4);  // all again
        assertEquals(2, list.getAdapter().getItemCount());

        // The blank title runs first and must leave row 0 as "Meeting B"; only then does "Budget
        // talk" replace it, so the loop also proves the blank rename changed nothing.
        for (String newTitle : new String[]{"  ", "Budget talk"}) {  // a blank title is ignored
            list.getChildAt(0).findViewById(R.id.ll_home_item_edittitle).performClick();
            // The row's rename action shows a MaterialDialog whose custom view is the EditText.
            MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) rename.getCustomView()).setText(newTitle);
            rename.getActionButton(DialogAction.POSITIVE).performClick();
            Seed.idle(300, null);
            assertEquals(newTitle.trim().isEmpty() ? "Meeting B" : "Budget talk", ((TextView) list.getChildAt(0).findViewById(R.id.tv_home_item_title)).getText().toString());
        }
        // The list updates before the database does, so the stored title is awaited separately.
        Seed.idle(3000, () -> "Budget talk".equals(Seed.off(() -> Seed.db().getSessionDao().getSessionByRId("u1", 1700000002)).getTitle()));
        assertEquals("Budget talk", Seed.off(() -> Seed.db().getSessionDao().getSessionByRId("u1", 1700000002)).getTitle());

        // Row 1 is now Meeting A; its delete action opens a dialog in which cl_home_delete_app is
        // tapped.
        list.getChildAt(1).findViewById(R.id.ll_home_item_del).performClick();
        Seed.idle(500, null);
        Seed.draw(home);
        Seed.shows(ShadowDialog.getLatestDialog().findViewById(R.id.cl_home_delete_app));
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_home_delete_app).performClick();
        Seed.idle(5000, () -> list.getAdapter().getItemCount() == 1);
        // The deleted row stays in the database, marked SyncStatus.Remove, while it leaves the
        // list.
        assertEquals(SyncStatus.Remove, Seed.off(() -> Seed.db().getSessionDao().getSessionByRId("u1", 170000000)).getSyncStatus());
        // The audio file is removed separately from the row, and only 170000000.mp3 may go, even
        // though B's file name starts with A's id.
        Seed.idle(3000, () -> !audioA.exists());
        assertFalse(audioA.exists());
        assertTrue(audioB.exists());   // the other session's audio stays
        assertEquals(1, list.getAdapter().getItemCount());

        home.findViewById(R.id.cl_bottom_my_tab_std).performClick();  // the "Me" page shows the backend's user
        TextView name = home.findViewById(R.id.tv_user_name);
        // The name comes from the backend, so it is awaited after the tab switch.
        Seed.idle(5000, () -> "Ada".equals(name.getText().toString()));
        Seed.draw(home);
        Seed.shows(name);
        int[] at = new int[2];
        name.getLocationInWindow(at);  // the pager has turned to the "Me" page: its views are within the screen's width
        assertTrue(at[0] >= 0 && at[0] < home.getWindow().getDecorView().getWidth());
        assertEquals("Ada", name.getText().toString());

        // A finished, recognized Memo-type session is inserted directly, giving the card exactly
        // one memo to count.
        Session memo = Seed.make(Session.class, "dev-1", 1700000003, "sn-1", SessionType.Memo, "Shopping", "milk", 1700000003000L,
                SyncStatus.Finish, FrontStatus.Processed, RecognizeStatus.Recognized, 0, null, 60, 60);
        Seed.off(() -> { Seed.db().getSessionDao().insertSession(memo); return null; });
        JsonArray configs = new JsonArray();   // the user turned the Home memo card on (on any phone)
        configs.add(new JsonParser().parse("{\"key\":\"set_home_memo\",\"val\":\"1\"}"));
        // Replacing the backend user's configs array turns set_home_memo on for the next Home
        // start.
        StandInServers.backend().users.get("sgid-1").add("configs", configs);

        Activity again = Robolectric.buildActivity(HomeActivity.class).setup().get();   // the next start of Home shows the memo card
        RecyclerView list2 = again.findViewById(R.id.rv_home_sessions);
        // The card is expected in the first child, found by its cl_card_top view.
        Seed.idle(5000, () -> list2.getChildCount() > 0 && list2.getChildAt(0).findViewById(R.id.cl_card_top) != null);
        Seed.draw(again);
        View card = list2.getChildAt(0).findViewById(R.id.cl_card_top);
        Seed.shows(card);
        // memo_total is formatted with 1, the single memo inserted above.
        assertEquals(again.getString(R.string.memo_total, 1), ((TextView) card.findViewById(R.id.tv_memo_count)).getText().toString());
        card.performClick();
        // Tapping the card starts MemoListActivity.
        assertEquals(MemoListActivity.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        Seed.shows(again.findViewById(R.id.iv_home_recordmenu));   // the record button opens the record menu
        again.findViewById(R.id.iv_home_recordmenu).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.menus_wrapper));
    }

    /** Taps the title, then the popup's row at this position. */
    static void pick(Activity home, TextView title, int row) throws Exception {
        // The title tap shows the popup, which is then taken as the latest popup window.
        title.performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // The popup content is measured at the window's exact size and laid out by hand; without
        // that layout pass the RecyclerView has bound no rows and findViewHolderForAdapterPosition
        // would return null.
        content.measure(View.MeasureSpec.makeMeasureSpec(home.getWindow().getDecorView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(home.getWindow().getDecorView().getHeight(), View.MeasureSpec.EXACTLY));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        ((RecyclerView) content.findViewById(R.id.dialog_home_title_list)).findViewHolderForAdapterPosition(row).itemView.performClick();
        // Choosing a row must dismiss the popup.
        assertFalse(popup.isShowing());
        // Idling and drawing let the list apply the new sort or filter before the caller reads its
        // rows.
        Seed.idle(300, null);
        Seed.draw(home);
    }
}
