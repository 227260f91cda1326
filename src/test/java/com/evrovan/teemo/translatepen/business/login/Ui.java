package com.evrovan.teemo.translatepen.business.login;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import com.evrovan.standin.BackendStandIn;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.manager.UserManager;
import com.evrovan.teemo.translatepen.room.MyDatabase;
import com.evrovan.teemo.translatepen.room.User;
import com.google.gson.JsonObject;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** What the account tests share: the app with its permissions, waiting for the app, a user signed in on an earlier run. */
public final class Ui {
    private Ui() { }

    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_ADMIN);
        return app;
    }

    /** Runs the main looper in small steps while the app's background threads work, until done (15 s at most). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 150 && !(ok = done.getAsBoolean()); i++) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(60); }
        assertTrue(ok);
    }

    /** Off the main thread, as the app reads and writes its database. */
    public static void inBackground(Runnable r) throws InterruptedException { Thread t = new Thread(r); t.start(); t.join(); }

    /** Signed in on an earlier run as u1: passport session sgid-1, backend check-in, /tr token token-1, the user row, stored login. */
    public static void signedIn() throws InterruptedException {
        BackendStandIn b = StandInServers.backend();
        JsonObject p = new JsonObject();
        p.addProperty("userid", "u1"); p.addProperty("mobile", "13800000000"); p.addProperty("uniqname", "n"); p.addProperty("sgunionid", "union-1");
        b.passport.put("sgid-1", p);
        JsonObject u = new JsonObject();
        u.addProperty("_userid", "u1"); u.addProperty("nickname", "n"); u.addProperty("phone", "13800000000");
        b.users.put("sgid-1", u);
        JsonObject t = new JsonObject();
        t.addProperty("user_id", "u1"); t.addProperty("token", "token-1");
        b.trUsers.put("token-1", t);
        inBackground(() -> MyDatabase.Companion.getDatabase(app()).getUserDao().insertUser(
                new User("u1", "u1", "token-1", "13800000000", "n", "", 0, "", "", "sgid-1", "p1", "n", 1, "phone", 0, 1, "union-1")));
        UserManager.Companion.getInstance().saveLogin("token-1", "u1");
        UserManager.Companion.getInstance().savePassport("sgid-1", "", "p1", "n");
    }
}
