package com.evrovan.teemo.translatepen.business.cloud;

import static org.junit.Assert.*;

import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.manager.CloudService;
import com.evrovan.teemo.translatepen.room.Session;
import com.google.gson.JsonObject;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 32: a cloud sync brings the user's cloud sessions down as local sessions and sends local ones up. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void syncBringsCloudSessionsDownAndSendsLocalOnesUp() throws Exception {
        Seed.signIn();
        Seed.session(1700000001, "Local talk", "words said here");
        JsonObject meta = new JsonObject();
        meta.addProperty("title", "Cloud talk");
        meta.addProperty("summary", "words said elsewhere");
        meta.addProperty("type", "1");   // Shorthand, as the app writes it
        meta.addProperty("duration", 60000);
        meta.addProperty("modifystamp", 1700000002000L);
        JsonObject cloud = new JsonObject();
        cloud.addProperty("id", 77);
        cloud.addProperty("equSessionId", "1700000002_dev-2");
        cloud.addProperty("metadata", meta.toString());
        cloud.addProperty("contentId", "content/77");
        cloud.addProperty("contentVersion", 1);
        JsonObject held = new JsonObject();
        held.add("77", cloud);
        StandInServers.backend().trUsers.get("token-1").add("sessions", held);

        JsonObject all = StandInServers.backend().trUsers.get("token-1").getAsJsonObject("sessions");
        CloudService.Companion.getInstance().getCloudSessionList();   // on mobile data: the user's "upload on Wi-Fi only" holds uploads back
        Seed.idle(8000, () -> Seed.off(() -> Seed.db().getSessionDao().getSessionByRId("u1", 1700000002)) != null);
        Session down = Seed.off(() -> Seed.db().getSessionDao().getSessionByRId("u1", 1700000002));
        assertEquals("Cloud talk", down.getTitle());
        Seed.idle(1000, null);
        assertEquals(1, all.size());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CloudService.Companion.getInstance().getCloudSessionList();
        Seed.idle(8000, () -> all.size() == 2);
        assertEquals(2, all.size());
        JsonObject up = null;
        for (String k : all.keySet()) if (!k.equals("77")) up = all.getAsJsonObject(k);
        assertTrue(up.toString(), up.get("equSessionId").getAsString().startsWith("1700000001"));
    }
}
