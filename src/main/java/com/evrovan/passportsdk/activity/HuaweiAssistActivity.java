package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.PassportHuaweiLoginManager;
import com.huawei.hms.api.HuaweiApiAvailability;

/**
 * A see-through screen that runs the HMS screens a Huawei sign-in needs (authorisation, error
 * resolution) and hands their results to PassportHuaweiLoginManager.
 */
public class HuaweiAssistActivity extends Activity {
    private static HuaweiAssistActivity current;

    /** Closes the screen once the sign-in has ended. */
    public static void finishCurrent() {
        if (current != null) current.finish();
    }

    /** Resolves the HMS connection error code; the result comes back with requestCode. */
    public static void startErrorResolution(Context context, int errorCode, int requestCode) {
        context.startActivity(new Intent(context, HuaweiAssistActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("error", errorCode).putExtra("request", requestCode));
    }

    /** Starts the HMS screen of intent; the result comes back with requestCode. */
    public static void startHmsScreen(Context context, Intent intent, int requestCode) {
        context.startActivity(new Intent(context, HuaweiAssistActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("intent", intent).putExtra("request", requestCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        if (savedInstanceState != null) return;
        int request = getIntent().getIntExtra("request", 0);
        Intent target = getIntent().getParcelableExtra("intent");
        if (target != null) {
            startActivityForResult(target, request);
        } else if (!HuaweiApiAvailability.getInstance().resolveError(this, getIntent().getIntExtra("error", 0), request)) {
            onActivityResult(request, RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PassportHuaweiLoginManager manager = PassportHuaweiLoginManager.peekInstance();
        if (manager != null) manager.onActivityResultData(requestCode, resultCode, data, manager.getUiListener());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) current = null;
    }
}
