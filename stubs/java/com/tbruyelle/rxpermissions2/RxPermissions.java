// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2; no registry serves it): asks the framework for the
// permissions not yet granted, through a headless fragment, and reports the user's answers.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits true once every permission is granted, false otherwise. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(p -> p.granted).toObservable();
    }

    /** Emits one Permission per name: granted ones at once, the others when the user has answered. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            List<Permission> known = new ArrayList<>();
            List<String> ask = new ArrayList<>();
            for (String name : permissions) {
                // Permissions revoked by policy are still asked for here, unlike the library,
                // which reports them as denied without asking.
                if (Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                    known.add(new Permission(name, true, false));
                } else {
                    ask.add(name);
                }
            }
            Observable<Permission> now = Observable.fromIterable(known);
            // Granted names are emitted before the asked ones, so the order can differ from the
            // arguments, unlike the library, which keeps the argument order.
            return ask.isEmpty() ? now : now.concatWith(fragment().ask(ask.toArray(new String[0])));
        });
    }

    private RequestFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment f = (RequestFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new RequestFragment();
            fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return f;
    }

    public static class RequestFragment extends Fragment {
        private final SparseArray<ReplaySubject<Permission>> pending = new SparseArray<>();
        private int nextCode = 42;

        Observable<Permission> ask(String[] names) {
            ReplaySubject<Permission> answers = ReplaySubject.create();
            int code = nextCode++ & 0xff;
            pending.put(code, answers);
            requestPermissions(names, code);
            return answers;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            ReplaySubject<Permission> answers = pending.get(requestCode);
            if (answers == null) return;
            pending.remove(requestCode);
            for (int i = 0; i < names.length; i++) {
                boolean granted = i < results.length && results[i] == PackageManager.PERMISSION_GRANTED;
                answers.onNext(new Permission(names[i], granted, !granted && shouldShowRequestPermissionRationale(names[i])));
            }
            answers.onComplete();
        }
    }
}
