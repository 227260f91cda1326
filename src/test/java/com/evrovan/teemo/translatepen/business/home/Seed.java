package com.evrovan.teemo.translatepen.business.home;

import android.Manifest;
import android.app.Application;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.App;
import com.evrovan.teemo.translatepen.manager.UserManager;
import com.evrovan.teemo.translatepen.room.*;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Test seeding: the signed-in user u1 (as StartTest does; the backend knows it as "Ada") and sessions stored through the app's DAOs off the main thread. */
public final class Seed {
    public static MyDatabase db() { return MyDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()); }

    public static <T> T off(Callable<T> work) throws Exception {
        Object[] out = new Object[1];
        Exception[] err = new Exception[1];
        Thread t = new Thread(() -> { try { out[0] = work.call(); } catch (Exception e) { err[0] = e; } });
        t.start();
        t.join();
        if (err[0] != null) throw err[0];
        @SuppressWarnings("unchecked") T r = (T) out[0];
        return r;
    }

    public static void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        UserManager.Companion.getInstance().setUserAgreeProtocol();
        JsonObject trUser = new JsonObject();
        trUser.addProperty("user_id", "u1");
        trUser.addProperty("token", "token-1");
        StandInServers.backend().trUsers.put("token-1", trUser);
        StandInServers.backend().users.put("sgid-1", new com.google.gson.JsonParser().parse("{\"_userid\":\"u1\",\"nickname\":\"Ada\",\"avatar_url\":\"\","
                + "\"vip_infos\":[],\"total_storage_time\":\"0\",\"storage_usage\":\"0\",\"login_type\":\"LT_PHONE\",\"assets\":[]}").getAsJsonObject());
        off(() -> { db().getUserDao().insertUser(new User("u1", "u1", "token-1", "13800000000", "n", "", 0, "", "", "sgid-1", "p1", "n", 1,
                "phone", 0, 1, "union-1")); return null; });
        UserManager.Companion.getInstance().saveLogin("token-1", "u1");
        App.Companion.getApp().setUserId("u1");
    }

    /** A Kotlin entity made through its constructor with the given leading arguments, the rest taking their declared defaults. */
    public static <T> T make(Class<T> type, Object... args) throws Exception {
        for (java.lang.reflect.Constructor<?> k : type.getDeclaredConstructors()) {
            Class<?>[] p = k.getParameterTypes();
            if (p.length == 0 || !p[p.length - 1].getSimpleName().equals("DefaultConstructorMarker")) continue;
            int n = 0;
            while (n + (n + 31) / 32 + 1 != p.length) n++;
            Object[] v = new Object[p.length];
            for (int i = 0; i < n; i++) {
                v[i] = i < args.length ? args[i] : p[i].isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(p[i], 1), 0) : null;
                if (i >= args.length) v[n + i / 32] = (v[n + i / 32] == null ? 0 : (int) v[n + i / 32]) | 1 << (i % 32);
            }
            for (int m = n; m < p.length - 1; m++) if (v[m] == null) v[m] = 0;
            k.setAccessible(true);
            return type.cast(k.newInstance(v));
        }
        throw new IllegalArgumentException(type.getName());
    }

    /** A recognised shorthand session of u1 with the given remote id, title and summary, stored through SessionDao. */
    public static Session session(int remoteId, String title, String summary) throws Exception {
        Session s = make(Session.class, "dev-1", remoteId, "sn-1", SessionType.Shorthand, title, summary, remoteId * 1000L, SyncStatus.Finish,
                FrontStatus.Processed, RecognizeStatus.Recognized, 0, null, 60, 60);
        s.setUpdatedAt(remoteId * 1000L);
        off(() -> { db().getSessionDao().insertSession(s); return null; });
        return s;
    }

    /** Draws the activity's window (and a dialog showing over it) at the screen's size, as AppStart draws its PNG
     *  (tests run at @Config(qualifiers = "w411dp-h891dp") with @GraphicsMode(NATIVE)); fails when drawing throws or
     *  the content is 0 px high. */
    public static android.graphics.Bitmap draw(android.app.Activity activity) {
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        android.graphics.Bitmap png = null;
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (android.view.View root : new android.view.View[]{activity.getWindow().getDecorView(),
                dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity ? dialog.getWindow().getDecorView() : null}) {
            if (root == null) continue;
            root.measure(android.view.View.MeasureSpec.makeMeasureSpec(dm.widthPixels, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(dm.heightPixels, root == activity.getWindow().getDecorView()
                            ? android.view.View.MeasureSpec.EXACTLY : android.view.View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, root.getMeasuredWidth()), Math.max(1, root.getMeasuredHeight()), android.graphics.Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(b));
            if (png == null) png = b;
        }
        android.view.View content = activity.findViewById(android.R.id.content);
        if (content.getHeight() == 0 || ((android.view.ViewGroup) content).getChildCount() == 0 || ((android.view.ViewGroup) content).getChildAt(0).getHeight() == 0)
            throw new AssertionError(activity.getClass().getSimpleName() + ": its content is 0 px high");
        return png;
    }

    /** Fails unless the view is on the drawn screen with room: shown, not 0 px, its top inside the window. */
    public static void shows(android.view.View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int h = v.getRootView().getHeight();
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0 || at[1] >= h)
            throw new AssertionError(v.getResources().getResourceEntryName(v.getId()) + " is not on the screen: " + v.getWidth() + "x" + v.getHeight() + " at y " + at[1]);
    }

    /** Lets the main looper and the app's background threads work for up to ms milliseconds, or until done says so. */
    public static void idle(long ms, Callable<Boolean> done) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (done != null && done.call()) return;
            Thread.sleep(20);
        }
    }

    /** Pairs the pen the user's way: Home's pen bar opens the picker, its scan lists the pen, a tap on the row connects it and
     *  the picker closes. Returns Home. */
    public static android.app.Activity pairFromHome(com.evrovan.standin.pen.BlePen pen) throws Exception {
        pen.advertise();
        android.app.Activity home = org.robolectric.Robolectric.buildActivity(com.evrovan.teemo.translatepen.business.home.view.HomeActivity.class).setup().get();
        android.content.Intent toPick = penBar(home);
        if (!com.evrovan.teemo.translatepen.business.home.view.PickActivity.class.getName().equals(toPick.getComponent().getClassName()))
            throw new AssertionError("the pen bar opens " + toPick.getComponent());
        org.robolectric.android.controller.ActivityController<com.evrovan.teemo.translatepen.business.home.view.PickActivity> picker =
                org.robolectric.Robolectric.buildActivity(com.evrovan.teemo.translatepen.business.home.view.PickActivity.class, toPick).setup();
        com.evrovan.teemo.translatepen.business.home.view.PickActivity pick = picker.get();
        pick.findViewById(com.evrovan.teemo.translatepen.R.id.tv_rescan).performClick();
        android.support.v7.widget.RecyclerView list = pick.findViewById(com.evrovan.teemo.translatepen.R.id.rv_list);
        idle(30000, () -> list.getAdapter().getItemCount() > 0);
        idle(1000, null);                       // pens met before are listed too
        draw(pick);
        android.view.View row = rowOf(list, pen);
        shows(row);
        Thread.sleep(1000);                     // the user reads the list: the picker takes an end of the handshake within its first second as stale
        row.performClick();
        idle(30000, pick::isFinishing);
        if (!pick.isFinishing()) throw new AssertionError("the picker stays open after the connect");
        picker.pause().stop().destroy();        // it finished: it goes, with its connect listeners
        return home;
    }

    /** The pen's row: the only one, or the one its title ends with the pen's id (the last 4 SN digits). */
    static android.view.View rowOf(android.view.ViewGroup list, com.evrovan.standin.pen.BlePen pen) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView title = list.getChildAt(i).findViewById(com.evrovan.teemo.translatepen.R.id.tv_title);
            if (list.getChildCount() == 1 || title.getText().toString().endsWith(pen.sn.substring(12))) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps Home's pen bar (what it shows) and returns the page it opens. */
    public static android.content.Intent penBar(android.app.Activity home) throws Exception {
        android.view.View none = home.findViewById(com.evrovan.teemo.translatepen.R.id.tv_home_noconnect);
        android.view.View battery = home.findViewById(com.evrovan.teemo.translatepen.R.id.rl_home_batterys);
        idle(15000, () -> none.isShown() || battery.isShown());   // not while it shows the pen connecting
        draw(home);
        android.view.View bar = none.isShown() ? none : battery;
        shows(bar);
        bar.performClick();
        return Shadows.shadowOf(home).getNextStartedActivity();
    }

    /** With a pen connected, Home's pen bar opens the pen's info page. */
    public static org.robolectric.android.controller.ActivityController<com.evrovan.teemo.translatepen.business.setting.view.DeviceInfoActivity> penInfo(android.app.Activity home) throws Exception {
        android.content.Intent next = penBar(home);
        if (!com.evrovan.teemo.translatepen.business.setting.view.DeviceInfoActivity.class.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("the pen bar opens " + next.getComponent());
        return org.robolectric.Robolectric.buildActivity(com.evrovan.teemo.translatepen.business.setting.view.DeviceInfoActivity.class, next).setup();
    }
}
