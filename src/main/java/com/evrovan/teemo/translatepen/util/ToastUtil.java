/*
 * Shows toasts through one shared Toast instance that each call reuses, changing its text and
 * duration. A new message therefore replaces the one on screen instead of queueing behind it. A
 * second instance is kept for centred messages, and showReplacing and showCentered cancel the
 * shared toast first. All toasts are built on the application context.
 */
package com.evrovan.teemo.translatepen.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;
    private static Toast centeredToast;
    public static boolean enabled = true;

    public static void show(Context context, CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
            toast.setText(text);
        } else {
            toast.setText(text);
            // The duration is reset because showLong, showResId or showWithDuration may have left
            // the shared toast at another length.
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showReplacing(Context context, CharSequence text) {
        if (toast != null) toast.cancel();
        // Unlike show, this creates a fresh Toast after cancelling the old one, so the message
        // starts with a new display time.
        toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    public static void showCentered(Context context, CharSequence text) {
        if (toast != null) toast.cancel();
        if (centeredToast == null) {
            centeredToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            centeredToast.setText(text);
        }
        // Gravity is set on every call and applies only to the centred instance, leaving the
        // shared toast at its default position.
        centeredToast.setGravity(Gravity.CENTER, 0, 0);
        centeredToast.show();
    }

    public static void showLong(Context context, CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
            toast.setText(text);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public static void showResId(Context context, int resId) {
        if (toast == null) {
            // Resource ids are shown with the long duration, unlike show.
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
            toast.setText(resId);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public static void showWithDuration(Context context, String text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "", duration);
            toast.setText(text);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }
}
