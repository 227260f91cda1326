package com.evrovan.teemo.translatepen.business.tag;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.bean.Label;
import com.evrovan.teemo.translatepen.bean.LabelType;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.tag.ui.LabelEditView;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job 24: tags of a session are edited: a typed tag is added, a duplicate refused, and the list goes back on finish. */
@RunWith(RobolectricTestRunner.class)
public class LabelEditTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    private static void type(InputConnection ime, String text) {
        ime.commitText(text, 1);
        ime.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void typedTagIsAddedDuplicateRefused() throws Exception {
        Seed.signIn();
        Intent start = LabelEditActivity.Launcher.createIntent(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Collections.singletonList(new Label("work", LabelType.LT_MANUAL))), 1700000001, 10);
        Activity edit = Robolectric.buildActivity(LabelEditActivity.class, start).setup().get();
        LabelEditView editor = edit.findViewById(R.id.label_editor);
        InputConnection ime = editor.getChildAt(0).onCreateInputConnection(new EditorInfo());
        type(ime, "work");
        Seed.idle(500, null);
        assertEquals(edit.getString(R.string.tag_edit_exists),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        editor.setTextToEditText("");
        type(ime, "budget");
        Seed.idle(500, null);
        edit.findViewById(R.id.header_tv_spacemanager).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        ArrayList<Label> labels = Shadows.shadowOf(edit).getResultIntent().getParcelableArrayListExtra("result_intent_key_label_list");
        assertEquals("[work, budget]", labels.stream().map(Label::getName).collect(java.util.stream.Collectors.toList()).toString());
    }
}
