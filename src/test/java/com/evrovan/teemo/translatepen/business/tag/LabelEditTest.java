/*
 * Runs the tag editor end to end. A session is seeded with one tag and its detail is opened from
 * Home. The last chip in the tag row then starts the editor for a result. Text goes in through the
 * editor's input connection: a duplicate tag raises a toast, and a new one is accepted. The
 * editor's result is handed back to the detail by hand. The test then waits until both tags appear
 * in the detail's full text and in the stored label JSON.
 */
package com.evrovan.teemo.translatepen.business.tag;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.tag.ui.LabelEditView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import com.evrovan.teemo.translatepen.business.shorthand.DetailTest;

/** From a Home row, the detail's add-tag chip opens the tag editor: a duplicate is refused, a typed tag is added,
 *  and the tags are saved into the session and shown in its full text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelEditTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    /**
     * Commits the text as one input-method edit, then sends an Enter key press, the same order a
     * soft keyboard uses to submit a word.
     */
    private static void type(InputConnection ime, String text) {
        ime.commitText(text, 1);
        ime.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void tagAddedFromTheFullTextIsSaved() throws Exception {
        Seed.signIn();
        Seed.session(1700000001, "Weekly meeting", "the budget");
        // Stored labels are a JSON array of name/type objects; seeding "work" here is what makes
        // typing it again a duplicate.
        Seed.off(() -> { Seed.db().getSessionDao().updateLabel("u1", 1700000001, "[{\"name\":\"work\",\"type\":\"LT_MANUAL\"}]"); return null; });
        Activity detail = DetailTest.openFromHome();
        RecyclerView text = detail.findViewById(R.id.rv_shorthand_fulltext);
        // Waits up to 8 s for the full text to show the seeded tag before the tag row is touched.
        Seed.idle(8000, () -> DetailTest.texts(text).contains("work"));
        Seed.draw(detail);
        ViewGroup tags = detail.findViewById(R.id.fl_fulltext_tag);
        tags.getChildAt(tags.getChildCount() - 1).performClick();   // the add-tag chip after the session's tags
        // The editor is started for a result, so the shadow records the intent instead of
        // launching it; that intent builds the editor below.
        ShadowActivity.IntentForResult open = Shadows.shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LabelEditActivity.class.getName(), open.intent.getComponent().getClassName());

        Activity edit = Robolectric.buildActivity(LabelEditActivity.class, open.intent).setup().get();
        Seed.draw(edit);
        LabelEditView editor = edit.findViewById(R.id.label_editor);
        // The editor's first child is its text field, and its input connection is the channel a
        // keyboard would use.
        InputConnection ime = editor.getChildAt(0).onCreateInputConnection(new EditorInfo());
        type(ime, "work");
        Seed.idle(500, null);
        // "work" already exists, so the editor shows the exists message in its own toast layout
        // instead of adding it.
        assertEquals(edit.getString(R.string.tag_edit_exists),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        // Clears the rejected text so that "budget" is typed into an empty field.
        editor.setTextToEditText("");
        type(ime, "budget");
        Seed.idle(500, null);
        edit.findViewById(R.id.header_tv_spacemanager).performClick();
        assertTrue(edit.isFinishing());
        // Robolectric does not deliver a finished activity's result by itself, so the editor's
        // result code and intent are passed to the detail here.
        Shadows.shadowOf(detail).receiveResult(open.intent, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());

        Seed.idle(5000, () -> DetailTest.texts(text).contains("budget|"));
        assertTrue(DetailTest.texts(text), DetailTest.texts(text).contains("work|") && DetailTest.texts(text).contains("budget|"));
        String saved = Seed.off(() -> Seed.db().getSessionDao().getSession("u1", 1700000001)).getLabels();
        // Both the seeded and the typed tag must be present as quoted names in the labels saved
        // for the session.
        assertTrue(saved, saved.contains("\"work\"") && saved.contains("\"budget\""));
    }
}
