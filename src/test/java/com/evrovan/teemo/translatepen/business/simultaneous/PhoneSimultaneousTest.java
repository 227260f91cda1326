package com.evrovan.teemo.translatepen.business.simultaneous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.business.chat.ChatTest;
import com.evrovan.teemo.translatepen.business.simultaneous.viewmodel.PhoneSimuViewModel;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 17: simultaneous interpretation from the phone mic: speech recognised and translated live. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSimultaneousTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void speechIsRecognisedAndTranslatedLive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatTest.signIn(app);
        ChatTest.speakIntoMic();
        PhoneSimuViewModel vm = new PhoneSimuViewModel(app); // as the simultaneous screen sets it up
        vm.registerObservers();
        vm.startSimultaneous();
        ChatTest.idle(7000);
        String text = vm.getContentText().getValue();
        assertTrue(text, text.startsWith("[speech 0.00-"));
        assertEquals("[en-US] " + text, vm.getContentForeignText().getValue()); // area 0: Chinese into English
    }
}
