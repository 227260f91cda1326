/*
 * Seeds a session with two sentences, opens its detail from Home and clicks the edit button of the
 * item at adapter position 1, which starts the editor for a result. A first editor gets blank text
 * and must stay open with the blank-text toast; a second one, built from the same intent, changes
 * the paragraph's end and must finish. The saved sentence is then read from the database, and the
 * editor's result is delivered to the detail before its full text is checked.
 */
package com.evrovan.teemo.translatepen.business.shorthand;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.widget.EditText;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandEditActivity;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** From a Home row, a paragraph's edit button in the detail opens the editor; blank text is refused,
 *  an edited paragraph is saved into its sentences and shows in the detail's full text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void editedParagraphIsSavedAndShown() throws Exception {
        Seed.signIn();
        Seed.session(1700000001, "Weekly meeting", "the budget for next year");
        // The first sentence ends with a space, so joined they read "the budget for next year",
        // the text the editor is checked to hold.
        Seed.off(() -> { Seed.db().getSentenceDao().insertSentences(Arrays.asList(DetailTest.sentence(1700000001, 0, "the budget "),
                DetailTest.sentence(1700000001, 2000, "for next year"))); return null; });
        Activity detail = DetailTest.openFromHome();
        RecyclerView text = detail.findViewById(R.id.rv_shorthand_fulltext);
        Seed.idle(8000, () -> DetailTest.texts(text).contains("for next year"));
        Seed.draw(detail);
        text.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_paragraph_edit).performClick();
        ShadowActivity.IntentForResult open = Shadows.shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ShorthandEditActivity.class.getName(), open.intent.getComponent().getClassName());

        Activity edit = Robolectric.buildActivity(ShorthandEditActivity.class, open.intent).setup().get();
        Seed.draw(edit);
        Seed.shows(edit.findViewById(R.id.et_content));
        Editable content = ((EditText) edit.findViewById(R.id.et_content)).getText();
        assertEquals("the budget for next year", content.toString());
        // Two spaces count as blank, so done must show the blank tip and leave the editor open.
        content.replace(0, content.length(), "  ");
        edit.findViewById(R.id.tv_header_done).performClick();
        assertEquals(edit.getString(R.string.shorthandedit_blank_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        edit.findViewById(R.id.tv_header_cancel).performClick();   // a fresh start of the editor, then the edit
        edit = Robolectric.buildActivity(ShorthandEditActivity.class, open.intent).setup().get();
        content = ((EditText) edit.findViewById(R.id.et_content)).getText();
        // Everything from "next year" on is replaced, turning "the budget for next year" into "the
        // budget for 2027".
        content.replace(content.toString().indexOf("next year"), content.length(), "2027");
        edit.findViewById(R.id.tv_header_done).performClick();
        // A final copy for the method reference, since edit was reassigned.
        Activity editor = edit;
        Seed.idle(5000, editor::isFinishing);
        assertTrue(editor.isFinishing());
        // Only the sentence starting at 2000 ms changes, to "for 2027"; the id is the one
        // DetailTest.sentence builds for that start.
        assertEquals("for 2027", Seed.off(() -> Seed.db().getSentenceDao().getSentence("u1-dev-1-1700000001-1-2000-0")).getContent());
        // The result reaches the detail here, by hand, using the editor's result code and intent.
        Shadows.shadowOf(detail).receiveResult(open.intent, Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
        Seed.idle(5000, () -> DetailTest.texts(text).contains("for 2027"));
        assertTrue(DetailTest.texts(text), DetailTest.texts(text).contains("the budget for 2027"));
    }
}
