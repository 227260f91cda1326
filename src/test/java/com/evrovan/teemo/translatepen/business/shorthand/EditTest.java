package com.evrovan.teemo.translatepen.business.shorthand;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.widget.EditText;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.bean.Paragraph;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandEditActivity;
import com.evrovan.teemo.translatepen.room.Record;
import com.evrovan.teemo.translatepen.room.Session;
import com.evrovan.teemo.translatepen.room.SessionType;
import com.evrovan.teemo.translatepen.util.ParagraphRepository;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 20 (edit text): a paragraph edited in the editor is saved into its sentences; blank text is refused. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void editedParagraphIsSaved() throws Exception {
        Seed.signIn();
        Session s = Seed.session(1700000001, "Weekly meeting", "the budget for next year");
        Record record = Seed.make(Record.class, "dev-1", 1700000001, "rec-1");
        Seed.off(() -> { Seed.db().getSentenceDao().insertSentences(Arrays.asList(DetailTest.sentence(1700000001, 0, "the budget "),
                DetailTest.sentence(1700000001, 2000, "for next year"))); Seed.db().getRecordDao().insertRecord(record); return null; });
        Paragraph p = Seed.off(() -> ParagraphRepository.Companion.getInstance().buildParagraphs(s, record,
                Seed.db().getSentenceDao().getSentencesBySessionId("u1", 1700000001), null, null, new ArrayList<>())).get(0);
        Intent start = ShorthandEditActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), p, new ArrayList<>(), 0, SessionType.Shorthand, "", -1);

        Activity blank = Robolectric.buildActivity(ShorthandEditActivity.class, start).setup().get();
        ((EditText) blank.findViewById(R.id.et_content)).setText("  ");
        blank.findViewById(R.id.tv_header_done).performClick();
        assertEquals(blank.getString(R.string.shorthandedit_blank_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(blank.isFinishing());

        Activity edit = Robolectric.buildActivity(ShorthandEditActivity.class, start).setup().get();
        Editable text = ((EditText) edit.findViewById(R.id.et_content)).getText();
        assertEquals("the budget for next year", text.toString());
        text.replace(text.toString().indexOf("next year"), text.length(), "2027");
        edit.findViewById(R.id.tv_header_done).performClick();
        Seed.idle(5000, edit::isFinishing);
        assertTrue(edit.isFinishing());
        assertEquals("for 2027", Seed.off(() -> Seed.db().getSentenceDao().getSentence("u1-dev-1-1700000001-1-2000-0")).getContent());
    }
}
