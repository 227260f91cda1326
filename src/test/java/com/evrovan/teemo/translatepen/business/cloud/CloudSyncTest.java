/*
 * Drives HomeActivity against the StandInServers backend in three sync steps. Sessions already in
 * the user's cloud list appear on start, a record made by another phone appears only after a
 * pull-to-refresh, and the local session uploads only once the active network is Wi-Fi. Uploads
 * are counted by reading the backend's per-token session map directly, while titles() reads what
 * the list has bound. pull() fakes the refresh gesture and send() makes the other phone's HTTP
 * calls; the steps must run in this order because each assertion relies on the state the earlier
 * ones left.
 */
package com.evrovan.teemo.translatepen.business.cloud;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity;
import com.google.gson.JsonObject;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** At Home the user's cloud sessions come down, a pull on the list brings down a record made on another phone, and on
 *  Wi-Fi the local session goes up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudSyncTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void homeBringsCloudSessionsAndOtherPhonesRecordsDownAndSendsLocalOnesUp() throws Exception {
        Seed.signIn();
        Seed.session(1700000001, "Local talk", "words said here");
        Seed.off(() -> { Seed.db().getSessionDao().updateLocalStatus("u1", 1700000001, 1); return null; });   // its audio is on this phone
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
        // The cloud record is stored under the key "77", which is how the upload check later tells
        // it apart from the uploaded session.
        StandInServers.backend().trUsers.get("token-1").add("sessions", held);
        // Gson returns the stored object itself, so this handle also shows sessions the backend
        // adds later without fetching again.
        JsonObject all = StandInServers.backend().trUsers.get("token-1").getAsJsonObject("sessions");

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();   // on mobile data: uploads wait for Wi-Fi
        RecyclerView list = home.findViewById(R.id.rv_home_sessions);
        // The condition given to Seed.idle only paces the wait; the assertion that follows is what
        // fails the test.
        Seed.idle(8000, () -> titles(list).contains("Cloud talk"));
        Seed.draw(home);
        assertTrue(titles(list), titles(list).contains("Cloud talk"));
        // Still one entry: on mobile data the local session has not been sent.
        assertEquals(1, all.size());

        // another phone of the same user uploads a recording and makes a record of it
        String base = StandInServers.start();
        send("PUT", base + "/store/audio/other-phone", new byte[3200]);
        send("POST", base + "/parrot/apis/record/v1/create_record",
                "{\"sgid\":\"sgid-1\",\"title\":\"Phone talk\",\"object_key\":\"audio/other-phone\",\"audio_encoding\":\"pcm\"}".getBytes(StandardCharsets.UTF_8));
        // After a second with no refresh the new record must still be absent, showing that only
        // the pull brings it in.
        Seed.idle(1000, null);
        assertFalse(titles(list).contains("Phone talk"));
        pull(home.findViewById(R.id.srl_home));
        Seed.idle(8000, () -> titles(list).contains("Phone talk"));
        Seed.draw(home);
        Seed.shows(list);
        assertTrue(titles(list), titles(list).contains("Phone talk"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a connected Wi-Fi network, which releases the held upload;
        // the next pull sends it.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        pull(home.findViewById(R.id.srl_home));
        Seed.idle(8000, () -> all.size() == 2);
        assertEquals(2, all.size());
        JsonObject up = null;
        // With exactly two keys, the one that is not "77" is the uploaded session.
        for (String k : all.keySet()) if (!k.equals("77")) up = all.getAsJsonObject(k);
        // The uploaded equSessionId must begin with the local session id 1700000001.
        assertTrue(up.toString(), up.get("equSessionId").getAsString().startsWith("1700000001"));
    }

    /**
     * Joins the title text of each child view the list holds, each followed by '|'; rows "Cloud
     * talk" and "Local talk" give "Cloud talk|Local talk|". Only attached children are read, not
     * every adapter item, and children with no title view are skipped. Callers test the result
     * with contains() and reuse it as the assertion message.
     */
    static String titles(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_home_item_title);
            if (t != null) b.append(t.getText()).append('|');
        }
        return b.toString();
    }

    /** A finger pulling the list down from its top. */
    static void pull(View refresh) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        // Twelve moves, at y = 100, 200 … 1200, each stamped y ms after the down, drag 1150 px
        // below the touch at y = 50.
        for (int y = 100; y <= 1200; y += 100) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        Seed.idle(1000, null);
    }

    static void send(String method, String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        // The audio goes up as raw bytes with PUT; the record creation is a JSON POST.
        c.setRequestProperty("Content-Type", method.equals("PUT") ? "application/octet-stream" : "application/json");
        try (OutputStream o = c.getOutputStream()) { o.write(body); }
        // Any status other than 200 fails the test here.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
