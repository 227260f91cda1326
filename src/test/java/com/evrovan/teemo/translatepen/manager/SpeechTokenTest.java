/*
 * Checks that a connectivity broadcast makes the speech SDK store its server host, and that it
 * stores a token only after an app id and key are set. The test initialises TokenHandler,
 * broadcasts CONNECTIVITY_ACTION, idles, and then reads SERVER_DNS and TOKEN from
 * CommonSharedPreference. It then sets the credentials and repeats the broadcast. The order
 * matters: the empty-token assertion holds only while no credentials have been set.
 */
package com.evrovan.teemo.translatepen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import com.evrovan.speech.longasr.util.CommonSharedPreference;
import com.evrovan.speech.net.TokenFetchTask;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.business.chat.ChatTest;
import com.evrovan.teemo.translatepen.manager.engine.TokenHandler;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The speech SDK resolves its server (ServerResolveTask) and fetches a token (TokenFetchTask) when the network comes up. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTokenTest {
    private static String base;

    @BeforeClass
    public static void servers() throws Exception { base = StandInServers.start(); }

    @Test
    public void networkUpResolvesTheServerAndFetchesATokenOnlyWithCredentials() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommonSharedPreference prefs = CommonSharedPreference.getInstance(app);
        TokenHandler.Companion.getInstance().init(app); // as LarvaService.onCreate does
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ChatTest.idle(1500);
        assertEquals(base.substring("http://".length()), prefs.getString("SERVER_DNS", ""));
        assertEquals("", prefs.getString("TOKEN", "")); // no app id/key (the manifest's meta-data are lost): refused
        TokenFetchTask.setAppid("app-1"); // the credentials LarvaService hands on
        TokenFetchTask.setAppkey("key-1");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ChatTest.idle(1500);
        String token = prefs.getString("TOKEN", "");
        // The stored token must be one the backend has recorded, and the value recorded for it
        // must lie later than the current time.
        assertTrue(StandInServers.backend().tokens.get(token) > System.currentTimeMillis());
        // UserManager must return the same token, so one fetch reaches both the preferences and
        // the user manager.
        assertEquals(token, UserManager.Companion.getInstance().getToken());
    }
}
