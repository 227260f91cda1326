/*
 * Checks two services, with StandInServers started once before all tests. The first test drives
 * NotificationService through its companion calls, hands the start intent to a Robolectric service
 * controller, and checks the foreground notification and the self-stop. The second binds
 * AIDLService the way another app would, registers a callback, and hands over an unknown and then
 * a known user session. It then signs out in the settings screen and feeds each start command the
 * app sends into the same controller, so the callback hears the sign-out.
 */
package com.evrovan.teemo.translatepen;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.aidl.server.AIDLService;
import com.evrovan.teemo.translatepen.aidl.server.IServiceCallback;
import com.evrovan.teemo.translatepen.aidl.server.IUserServer;
import com.evrovan.teemo.translatepen.aidl.server.User;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

/** The recording notification service and the user service other apps bind to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BackgroundServicesTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void recordingShowsAForegroundNotificationUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationService.Companion.startRecording(0);   // no session: nothing starts
        assertNull(Shadows.shadowOf(app).getNextStartedService());
        // A non-zero session id starts the service, and 42 then becomes the foreground
        // notification id.
        NotificationService.Companion.startRecording(42);
        Intent start = Shadows.shadowOf(app).getNextStartedService();
        // Robolectric records started services without running them, so the test builds the
        // service from the recorded intent and delivers the start command itself.
        ServiceController<NotificationService> c = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        ShadowService service = Shadows.shadowOf(c.get());
        Notification shown = service.getLastForegroundNotification();
        assertEquals(42, service.getLastForegroundNotificationId());
        // The elapsed time reads 00:00 right after the command.
        assertEquals(app.getString(R.string.currently_recording) + " 00:00", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationService.Companion.stopRecording(42);
        Seed.idle(200, null);
        // The stop takes a short idle to be handled, after which the service must have stopped
        // itself.
        assertTrue(service.isStoppedBySelf());
    }

    @Test
    public void anotherAppHandsOverItsSignedInUser() throws Exception {
        JsonObject p = new JsonObject();
        // The passport gets a profile for sgid-7 only, so sgid-unknown below has no entry.
        for (String[] kv : new String[][]{{"userid", "u7"}, {"mobile", "13800000007"}, {"uniqname", "seven"}, {"sgunionid", "union-7"}}) p.addProperty(kv[0], kv[1]);
        StandInServers.backend().passport.put("sgid-7", p);
        List<String> heard = new ArrayList<>();
        IServiceCallback other = new IServiceCallback.Stub() {
            @Override public void onFinished() { heard.add("finished"); }
            @Override public boolean isActive() { return true; }
            @Override public void setPaused(boolean signedIn) { heard.add("signedIn=" + signedIn); }
        };
        // the other app knows the service by its names only and binds it explicitly: the system lets it when the service is exported
        Application app = RuntimeEnvironment.getApplication();
        // The component is named by string, not by class literal, so it is resolved through the
        // manifest as it would be for another app.
        Intent bind = new Intent().setComponent(new android.content.ComponentName(app.getPackageName(), "com.evrovan.teemo.translatepen.aidl.server.AIDLService"));
        android.content.pm.ResolveInfo found = app.getPackageManager().resolveService(bind, 0);
        assertNotNull(found);
        assertTrue("other apps may bind it", found.serviceInfo.exported);
        ServiceController<AIDLService> c = Robolectric.buildService(AIDLService.class, bind).create();
        // onBind is called directly, and the returned binder is wrapped as IUserServer in the same
        // process.
        IUserServer server = IUserServer.Stub.asInterface(c.get().onBind(bind));
        server.registerCallback(other);
        // The unknown session goes first. Its LoginActivity launch is consumed by
        // getNextStartedActivity; left pending, it would end the wait for sgid-7 at once.
        for (String sgid : new String[]{"sgid-unknown", "sgid-7"}) {
            User u = new User();
            u.setSgid(sgid); u.setUniqueId("union-7"); u.setUserId("u7"); u.setUserName("seven"); u.setUserIcon("");
            server.updateUser(u);
            // The wait ends on whichever comes first, a callback or a started activity.
            Seed.idle(8000, () -> !heard.isEmpty() || Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            if (sgid.equals("sgid-unknown"))   // a session the passport does not know: the app asks for a sign-in, the other app hears nothing
                assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals("[signedIn=true]", heard.toString());
        // The profile from the passport is now the stored login user.
        assertEquals("u7", Seed.off(() -> Seed.db().getUserDao().getLoginUser()).getPstUserId());
        com.evrovan.teemo.translatepen.business.home.view.GeneralSetActivity settings =
                Robolectric.buildActivity(com.evrovan.teemo.translatepen.business.home.view.GeneralSetActivity.class).setup().get();
        Seed.draw(settings);
        Seed.shows(settings.findViewById(R.id.cl_my_logout));
        settings.findViewById(R.id.cl_my_logout).performClick();   // the user signs out in the settings
        Seed.idle(1000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // Started-service intents are drained one per check, and those for other services are
        // dropped. Each AIDLService intent goes to controller c, which holds the registered
        // callback. The wait ends once a second callback arrives.
        Seed.idle(8000, () -> {
            Intent started = Shadows.shadowOf(app).getNextStartedService();   // the system runs the commands the app sends the service
            if (started != null && AIDLService.class.getName().equals(started.getComponent().getClassName())) c.withIntent(started).startCommand(0, 1);
            return heard.size() > 1;
        });
        assertEquals("[signedIn=true, finished]", heard.toString());
    }
}
