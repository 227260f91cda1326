/*
 * Checks that showing and then pausing PayResultActivity for a signed-in user sends a page ping
 * and analytics events to the backend from StandInServers. received() copies the backend's
 * received JSON bodies as strings. The test polls it until both a type-3 event and a ping have
 * arrived. It then checks the ping's page, code and sgid, and that event types 0, 2 and 3 all
 * occur.
 */
package com.evrovan.teemo.translatepen.pingback;

import static org.junit.Assert.*;

import android.content.Intent;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.pay.PayResultActivity;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A screen shown sends its page pingback (with the user's sgid), and the analytics SDK its session and page events. */
@RunWith(RobolectricTestRunner.class)
public class PingbackTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    private static List<String> received() {
        List<String> all = new ArrayList<>();
        // Copies the list under its own lock, so the later searches work on a snapshot that cannot
        // change while it is being read.
        synchronized (StandInServers.backend().received) { for (JsonObject o : StandInServers.backend().received) all.add(o.toString()); }
        return all;
    }

    @Test
    public void shownScreenIsPingedAndCounted() throws Exception {
        Seed.signIn();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class)
                .putExtra("intent_key_fail_msg", "").putExtra("intent_key_is_success", false);
        Robolectric.buildActivity(PayResultActivity.class, in).setup().pause();   // shown, then left
        // Event bodies carry their JSON as an escaped string, hence the backslash before the quote
        // in the search for type 3.
        Seed.idle(8000, () -> received().stream().anyMatch(s -> s.contains("type\\\":3")) && received().stream().anyMatch(s -> s.contains("statistic/v1/ping")));
        String ping = received().stream().filter(s -> s.contains("statistic/v1/ping")).findFirst().orElse("");
        assertTrue(ping, ping.contains("\"page\":\"ChargePage\"") && ping.contains("\"code\":\"M_SCKZFSBYMZX\"") && ping.contains("\"sgid\":\"sgid-1\""));
        // All event bodies are joined into one string, so each event type may arrive in any
        // request.
        String events = received().stream().filter(s -> s.contains("/api/v1/event")).reduce("", String::concat);
        for (int type : new int[]{0, 2, 3})   // session start, page view, page time
            assertTrue(events, events.contains("{\\\"type\\\":" + type + ","));
    }
}
