/*
 * Seeds sessions into the app's database and drives SearchActivity by typing into its search
 * field. It checks the result list, the empty view and the highlight spans that rows draw. The
 * cases are one match highlighted in title and summary and inside the visible part of a long
 * summary, no match, a capitalised query, two matches whose rows must not swap summaries, and
 * opening a simultaneous-interpretation result on ShorthandActivity. Each query replaces the
 * field's text and waits on the list or the empty view rather than on a fixed delay.
 */
package com.evrovan.teemo.translatepen.business.search;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.search.ui.SearchActivity;
import com.evrovan.teemo.translatepen.room.Session;
import com.evrovan.teemo.translatepen.room.TransferStatus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Typed words find the sessions that hold them, highlighted once in the title and in the shown summary; words nobody said show the empty state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    /**
     * Starts the servers once for all methods of the class.
     */
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /** The highlighted stretches of a row's text as drawn: "start-end" for each span. */
    private static String highlights(TextView v) {
        StringBuilder out = new StringBuilder();
        // Plain text carries no spans, so an unhighlighted view gives an empty string.
        if (v.getText() instanceof Spanned) {
            Spanned s = (Spanned) v.getText();
            // Each ForegroundColorSpan adds the text it covers plus ';'. A single highlighted word
            // gives "budget;", and a doubled highlight would give "budget;budget;".
            for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class))
                out.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span))).append(';');
        }
        return out.toString();
    }

    @Test
    public void typedWordsFindMatchingSessions() throws Exception {
        Seed.signIn();
        // The first summary puts "budget" at its very end after a long run of other words, so a
        // row that shows only the start of the summary would hide the match.
        for (Session s : new Session[]{Seed.session(1700000001, "Weekly budget meeting",
                "we went through the travel plans for the spring, the new office chairs, the parking spaces, the printer on the second floor and the coffee machine before the budget for next year"),
                Seed.session(1700000002, "Lecture", "history of bridges")}) {
            // Each session is marked Transferred and written back through the session DAO before
            // the page opens.
            s.setTransferStatus(TransferStatus.Transferred);
            Seed.off(() -> { Seed.db().getSessionDao().updateSession(s); return null; });
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        RecyclerView results = search.findViewById(R.id.search_recycler_view);
        View empty = search.findViewById(R.id.search_empty);
        Seed.idle(3000, null);
        Seed.draw(search);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("budget");
        Seed.idle(8000, () -> results.getChildCount() > 0);
        Seed.draw(search);
        // Only "Weekly budget meeting" contains the word and "Lecture" does not, so there is one
        // row.
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
        TextView title = results.getChildAt(0).findViewById(R.id.tv_home_item_title);
        TextView summary = results.getChildAt(0).findViewById(R.id.tv_home_item_summary);
        Seed.shows(title);
        Seed.shows(summary);
        assertEquals("budget;", highlights(title));
        assertEquals("budget;", highlights(summary));
        // the match is inside the part of the summary that the row shows
        android.text.Layout lines = summary.getLayout();
        int last = lines.getLineCount() - 1;
        // If the last line is ellipsized, the visible text ends at that line's start plus its
        // ellipsis offset; otherwise all of the text is visible. For example, a last line starting
        // at 80 with its ellipsis at 25 shows text up to offset 105.
        int shown = lines.getEllipsisCount(last) > 0 ? lines.getLineStart(last) + lines.getEllipsisStart(last) : summary.getText().length();
        int at = summary.getText().toString().indexOf("budget");
        // The whole word must end at or before that offset, not merely begin before it.
        assertTrue(summary.getText() + " shown up to " + shown, at >= 0 && at + "budget".length() <= shown);

        ((EditText) search.findViewById(R.id.search_edit_text)).setText("volcano");
        Seed.idle(8000, () -> empty.getVisibility() == View.VISIBLE);
        Seed.draw(search);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The adapter is empty too, not just the view shown over the list.
        assertEquals(0, results.getAdapter().getItemCount());

        ((EditText) search.findViewById(R.id.search_edit_text)).setText("Budget");   // typed with a capital
        Seed.idle(8000, () -> results.getChildCount() > 0);
        // The capitalised query still finds the lowercase "budget", so matching ignores case.
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());

        Session review = Seed.session(1700000004, "Budget review", "the marketing plan");   // a second match, edited at the same moment as the first
        review.setUpdatedAt(1700000001000L);
        review.setTransferStatus(TransferStatus.Transferred);
        Seed.off(() -> { Seed.db().getSessionDao().updateSession(review); return null; });
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("budget");
        // Waits for both rows, then idles another second so any late rebinding has run before the
        // rows are read.
        Seed.idle(8000, () -> results.getChildCount() == 2);
        Seed.idle(1000, null);
        for (int i = 0; i < 2; i++) {   // each row shows its own session's summary
            String rowTitle = ((TextView) results.getChildAt(i).findViewById(R.id.tv_home_item_title)).getText().toString();
            String rowSummary = ((TextView) results.getChildAt(i).findViewById(R.id.tv_home_item_summary)).getText().toString();
            // A row titled "Budget review" must have a summary mentioning "marketing", and no
            // other row may. A summary shown under the other session's row therefore fails in
            // either direction.
            assertEquals(rowTitle + ": " + rowSummary, rowTitle.equals("Budget review"), rowSummary.contains("marketing"));
        }

        // Built field by field through Seed.make with SessionType.Simultaneous, unlike the
        // sessions from Seed.session.
        Session talk = Seed.make(Session.class, "dev-1", 1700000003, "sn-1", com.evrovan.teemo.translatepen.room.SessionType.Simultaneous, "Harbour talk",
                "the ferry timetable", 1700000003000L, com.evrovan.teemo.translatepen.room.SyncStatus.Finish, com.evrovan.teemo.translatepen.room.FrontStatus.Processed,
                com.evrovan.teemo.translatepen.room.RecognizeStatus.Recognized, 0, null, 60, 60);   // a simultaneous interpretation
        talk.setTransferStatus(TransferStatus.Transferred);
        // Stored with insertSession, whereas the sessions from Seed.session are written with
        // updateSession.
        Seed.off(() -> { Seed.db().getSessionDao().insertSession(talk); return null; });
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("ferry");
        // Waits until the single row is this session, so a stale row from the previous query is
        // not clicked.
        Seed.idle(8000, () -> results.getChildCount() == 1 && ((TextView) results.getChildAt(0).findViewById(R.id.tv_home_item_title)).getText().toString().equals("Harbour talk"));
        results.getChildAt(0).findViewById(R.id.cl_home_item).performClick();   // opens it on the interpretation page
        // The started intent is taken from the search page's shadow and then built, because
        // Robolectric does not launch it by itself.
        Intent open = org.robolectric.Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandActivity.class.getName(), open.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandActivity> page =
                Robolectric.buildActivity(com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandActivity.class, open).setup();
        Seed.idle(2000, null);
        Seed.draw(page.get());
        page.get().onBackPressed();   // back to the results: the page closes
        assertTrue(page.get().isFinishing());
        // Runs the rest of the lifecycle so the page is torn down before the test ends.
        page.pause().stop().destroy();
    }
}
